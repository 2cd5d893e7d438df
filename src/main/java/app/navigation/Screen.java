/*
 * Public builder that wraps one ScreenEntry, setting its args and giving it the class name as its
 * tag when toEntry hands it to the Navigator.
 */
package app.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class Screen {

    private ScreenEntry entry;

    public Screen(Class<? extends Fragment> fragmentClass) {
        entry = new ScreenEntry(fragmentClass);
    }

    ScreenEntry toEntry() {
        if (entry.tag.isEmpty()) entry.tag = entry.fragmentClass.getName();
        return entry;
    }

    public Screen withArgs(Bundle args) {
        entry.args = args;
        return this;
    }

}
