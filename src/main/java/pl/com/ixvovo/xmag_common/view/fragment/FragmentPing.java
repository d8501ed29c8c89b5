/*
 * Runs the system ping binary against a host the user enters and streams its output into a
 * scrolling log on a single background thread. A one-permit semaphore marks a run in progress:
 * startPing takes the permit, the runnable gives it back in finally, and the button label reads it
 * to show start or stop. The runnable and stopPing share mPingProcess and mStopRequested under the
 * fragment's monitor, so a stop either keeps the process from starting or signals the running one.
 * onStop suspends the process and onStart resumes it, while onDestroyView stops it and blocks
 * until the worker has finished.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class FragmentPing extends BaseFragment {
    Button mBtStartStop;
    TextView mTvPingLog;
    EditText mEtHost;
    ScrollView mSvPingResult;

    /**
     * Non-null only while a ping process runs; written under the fragment's monitor, but read
     * without it in onStop and onStart.
     */
    Process mPingProcess = null;
    /**
     * Checked under the lock just before exec, so a stop that comes after startPing but before the
     * process starts stops the run early.
     */
    boolean mStopRequested = false;
    /**
     * One worker thread, so runs execute one after another.
     */
    Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * One permit: zero available means a run is in progress.
     */
    Semaphore mSemaphore = new Semaphore(1);

    /**
     * Shows start when the permit is free, stop while a run holds it.
     */
    Runnable mRefreshButtonRunnable = () -> mBtStartStop.setText((mSemaphore.availablePermits() > 0) ? R.string.start : R.string.stop);
    Runnable mPingRunnable = () -> {

        Runtime runtime = Runtime.getRuntime();
        try {
            final String hostname = getHostname();
            // The permit is taken in startPing. It is given back below when the run ends.
            getActivity().runOnUiThread(mRefreshButtonRunnable);
            // getByName resolves names as well as literal addresses, so a DNS lookup happens here
            // on the worker thread and host names pass too.
            if (isValidIPAddress(hostname)) {
                final Process process;
                synchronized (FragmentPing.this) {
                    if (mStopRequested) {
                        throw new InterruptedException();
                    }
                    // -c 300 limits the run to 300 echo requests, after which ping exits by
                    // itself.
                    process = runtime.exec("/system/bin/ping -c 300 " + hostname);
                    mPingProcess = process;
                }

                final InputStream inputStream = process.getInputStream();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // Keeps the whole output and joins non-empty lines with newlines, e.g. lines "A",
                // "", "B" give "A\nB". The whole text is set on each update.
                final StringBuffer output = new StringBuffer();
                String temp;
                while (true) {
                    temp = reader.readLine();
                    if (temp == null) break;
                    if (!temp.isEmpty()) {
                        if (output.length() > 0) {
                            output.append("\n");
                        }
                        output.append(temp);
                        final Runnable r = () -> {
                            mTvPingLog.setText(output);
                            // Scrolling is posted after the text is set, so it reaches the new
                            // bottom.
                            mSvPingResult.post(() -> {
                                mSvPingResult.fullScroll(ScrollView.FOCUS_DOWN);
                            });
                        };
                        getActivity().runOnUiThread(r);
                    }
                    // A 50 ms pause per line spaces out the UI updates; an interrupt here ends the
                    // run through the catch below.
                    Thread.sleep(50);
                }
                // Reached when readLine returns null, that is when ping closes its output after
                // its count or a stop signal.
                reader.close();
                process.destroy();
                synchronized (FragmentPing.this) {
                    // Cleared under the lock so stopPing no longer signals a finished process.
                    mPingProcess = null;
                }
            } else {
                getActivity().runOnUiThread(
                        () -> Toast.makeText(getActivity(), R.string.invalid_hostname, Toast.LENGTH_SHORT).show());
            }
        } catch (InterruptedIOException | InterruptedException e) {
            // ping was interrupted
        } catch (IOException e) {
            // Read or start errors replace the log text with the exception text.
            getActivity().runOnUiThread(() -> mTvPingLog.setText(e.toString()));
        } finally {
            // The permit is given back on every outcome, which lets startPing run again and
            // unblocks stopPingAndWait.
            mSemaphore.release();
            getActivity().runOnUiThread(mRefreshButtonRunnable);
        }
    };

    /*
     * Pause ping process on application background.
     */
    private void pauseProcess(long pid) {
        // pid -1 would signal every process of the app
        if (pid == -1) {
            return;
        }
        try {
            // The signal is sent by starting a separate kill process. A failure is ignored, so
            // ping then keeps running in the background.
            Runtime.getRuntime().exec("kill -SIGSTOP " + pid);
        } catch (IOException e) {
            // ignored
        }
    }

    /*
     * Resume ping process on application foreground.
     */
    private void resumeProcess(long pid) {
        if (pid == -1) {
            return;
        }
        try {
            // Unlike pauseProcess, a failure to send SIGCONT is rethrown unchecked.
            Runtime.getRuntime().exec("kill -SIGCONT " + pid);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    /*
     * pause the ping process while the fragment is stopped
     */
    public void onStop() {
        super.onStop();
        if (mPingProcess != null) {
            pauseProcess(getPidOfProcess(mPingProcess));
        }
    }

    @Override
    /*
     * see #onStop for more information
     */
    public void onStart() {
        super.onStart();
        if (mPingProcess != null) {
            resumeProcess(getPidOfProcess(mPingProcess));
        }
    }

    /**
     * Get the private "pid" field in the given class instance.
     *
     * @return The private "pid" field, or -1 if not found.
     */
    private long getPidOfProcess(Process p) {
        long pid = -1;

        try {
            // The private field is read only when the runtime class name matches; any other class
            // or any reflection error gives -1.
            if (p.getClass().getName().equals("java.lang.UNIXProcess")) {
                Field f = p.getClass().getDeclaredField("pid");
                f.setAccessible(true);
                pid = f.getLong(p);
                f.setAccessible(false);
            }
        } catch (Exception e) {
            pid = -1;
        }
        return pid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ping, container, false);

        mEtHost = v.findViewById(R.id.et_host);
        // Any editor action starts a ping and is consumed.
        mEtHost.setOnEditorActionListener((v1, actionId, event) -> {
            startPing();
            return true;
        });
        mBtStartStop = v.findViewById(R.id.bt_start_stop);
        mTvPingLog = v.findViewById(R.id.tv_ping_log);
        mSvPingResult = v.findViewById(R.id.sv_ping_log_container);

        mBtStartStop.setOnClickListener((v2) -> {
            // The permit state decides whether the button starts or stops.
            if (mSemaphore.availablePermits() > 0) {
                startPing();
            } else {
                stopPing(false);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the worker has released the permit before the views are torn down.
        // This blocks the main thread while it waits.
        stopPingAndWait();
        super.onDestroyView();
    }

    private String getHostname() {
        return mEtHost.getText().toString().trim();
    }

    private void startPing() {
        // A second start is ignored while a run holds the permit. The log is cleared even if the
        // host then turns out to be empty.
        if (mSemaphore.availablePermits() > 0) {
            mTvPingLog.setText("");
            if (getHostname().isEmpty()) {
                Toast.makeText(getActivity(), R.string.err_empty_field, Toast.LENGTH_SHORT).show();
                return;
            }

            if (Utilities.isAndroidNetworkingEnabled(getActivity())) {
                // tryAcquire rather than acquire, so the main thread never waits here.
                if (mSemaphore.tryAcquire()) {
                    // Reset before submitting, so a stop from an earlier run does not cancel the
                    // new one.
                    mStopRequested = false;
                    mExecutor.execute(mPingRunnable);
                }
            } else {
                Toast.makeText(getActivity(), R.string.err_net_unreach, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isValidIPAddress(String host) {
        try {
            InetAddress ia = InetAddress.getByName(host);
            return ia != null;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Synchronized on the fragment, the same monitor as the runnable's blocks around exec and the
     * clearing of mPingProcess.
     */
    private synchronized void stopPing(boolean calledOnDestroy) {
        mStopRequested = true;
        try {
            if (mPingProcess != null) {
                // try to send SIGINT to ensure that the ping output will be completed,
                // on destroy or when no pid is known the process is destroyed instead
                if (calledOnDestroy || !killProcess(mPingProcess)) {
                    mPingProcess.destroy();
                }
            }
        } catch (Exception e) {
            // something went totally wrong
            mPingProcess.destroy();
        }
        // Cleared so onStop and onStart no longer signal this process; the runnable clears it too
        // when it ends.
        mPingProcess = null;
    }

    /**
     * True means the kill command was started, not that ping has exited.
     */
    private boolean killProcess(Process p) throws IOException {
        long pid = getPidOfProcess(p);
        if (pid != -1) {
            Runtime.getRuntime().exec("kill -SIGINT " + pid);
            return true;
        }
        return false;
    }

    private void stopPingAndWait() {
        // Does nothing when no run holds the permit.
        if (mSemaphore.availablePermits() == 0) {
            try {
                stopPing(true);
                // Blocks until the runnable's finally releases the permit. The permit is then
                // given back so the fragment ends idle.
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                // An interrupt while waiting is rethrown unchecked.
                throw new RuntimeException(e);
            }
            mSemaphore.release();
        }
    }
}
