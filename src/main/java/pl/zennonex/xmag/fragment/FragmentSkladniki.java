/*
 * Declares FragmentSkladniki as an empty class with no members.
 */
package pl.zennonex.xmag.fragment;

public class FragmentSkladniki {
}
