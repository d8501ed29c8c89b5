/*
 * Keeps label template files in a labels folder under the app's files directory. save replaces the
 * folder's content with the given files, while getFileNames, getCount and getContent read it back;
 * any file name coming from outside is used only if its canonical path stays inside the folder.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.util.FileUtils;

public class LabelTemplateRepository {
  private static final String S_SUBDIRECTORY = "labels";
  private final String mLabelsPath;

  private String getLabelsPath(Context context) {
    return context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + S_SUBDIRECTORY;
  }

  public LabelTemplateRepository(Context context) {
    mLabelsPath = getLabelsPath(context);
    File folder = new File(mLabelsPath);

    if(!folder.exists()) {
      folder.mkdir();
    }
  }

  public void deleteAll() {
    File[] files = getFiles();
    if(files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  /**
   * A null list leaves stored files untouched, while an empty list removes them all. Old files are
   * deleted before writing, so when a name is rejected the folder keeps only the files written
   * before it.
   */
  public void save(List<ControlProto.File> labelFiles) throws IOException {
    if(labelFiles != null)
    {
      deleteAll();

      for (ControlProto.File labelFile : labelFiles) {
        final File file = new File(mLabelsPath, labelFile.getName());
        if(!isInsideLabelsFolder(file)) {
          throw new IOException("Invalid label file name: " + labelFile.getName());
        }
        try (FileOutputStream fs = new FileOutputStream(file)) {
          fs.write(labelFile.getContent().toByteArray());
        }
      }
    }
  }

  private File[] getFiles()
  {
    return new File(mLabelsPath).listFiles();
  }

  private boolean isInsideLabelsFolder(File file) {
    try {
      // The trailing separator makes the folder itself and sibling paths that merely start with
      // the same text fail the prefix test; a path that cannot be resolved counts as outside.
      String base = new File(mLabelsPath).getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  public int getCount () {
    File[] files = getFiles();
    return files != null ? files.length : 0;
  }

  public List<String> getFileNames() {
    List<String> names = new ArrayList<>();
    File[] files = getFiles();
    if(files != null) {
      for (File file : files) {
        names.add(file.getName());
      }
    }

    return names;
  }

  /**
   * A name that leaves the folder, or a missing file, yields an empty string rather than an error.
   */
  public String getContent(String name) {
    File file = new File(mLabelsPath, name);
    if(isInsideLabelsFolder(file) && file.exists())
    {
      return FileUtils.readFileToString(file);
    }
    return "";
  }
}
