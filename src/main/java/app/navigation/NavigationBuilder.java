/*
 * Collects navigation steps in a list through chained calls and hands the whole list to its
 * Navigator when execute is called, so several stack changes end in one fragment transaction. Each
 * Class overload wraps the class in a Screen first.
 */
package app.navigation;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class NavigationBuilder {

    /**
     * Steps keep the order they were added in; execute passes this same list, so calls made after
     * execute add to it.
     */
    private List<PendingOperation> operations = new ArrayList<>();
    private Navigator navigator;

    NavigationBuilder(Navigator navigator) {
        this.navigator = navigator;
    }

    enum Operation {
        ADD, REPLACE, SET_ROOT, BACK, BACK_TO, BACK_TO_ROOT
    }

    static class PendingOperation {
        Operation type;
        Screen screen;
        String tag = null;

        PendingOperation(Operation type, Screen screen) {
            this.type = type;
            this.screen = screen;
        }
    }


    public NavigationBuilder addScreen(Screen screen) {
        operations.add(new PendingOperation(Operation.ADD, screen));
        return this;
    }

    public NavigationBuilder addScreen(Class<? extends Fragment> fragmentClass) {
        addScreen(new Screen(fragmentClass));
        return this;
    }

    public void execute() {
        navigator.executeOperations(operations);
    }

    public NavigationBuilder setRoot(Screen screen) {
        operations.add(new PendingOperation(Operation.SET_ROOT, screen));
        return this;
    }

    public NavigationBuilder setRoot(Class<? extends Fragment> fragmentClass) {
        setRoot(new Screen(fragmentClass));
        return this;
    }
}
