// Stand-in for Samsung's SMultiWindow (Samsung Mobile SDK), which can't be had: no registry serves
// it. The app uses it only as the type of a field it never sets.
package com.samsung.android.sdk.multiwindow;

public class SMultiWindow {
}
