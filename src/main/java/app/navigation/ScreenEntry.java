/*
 * Mutable record for one back stack item; tag stays empty until Screen.toEntry sets it, and
 * Navigator compares entries by tag.
 */
package app.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

class ScreenEntry {

    Class<? extends Fragment> fragmentClass;
    Bundle args;
    Bundle state = new Bundle();
    String tag = "";
    boolean allowDuplicate = true;

    ScreenEntry(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

}
