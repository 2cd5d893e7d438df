/*
 * Keeps its own stack of screen entries and turns each change into one fragment replace in a
 * single container of the activity. Public methods change the stack through private helpers and
 * then call commit, which builds a fresh instance of the top entry's fragment class, applies its
 * args and reports it to the listener. Batched steps from NavigationBuilder reach
 * executeOperations, which runs the helpers without committing and commits once at the end. Back
 * presses pass through optional guards that can stop them, and a back press on the last entry
 * finishes the activity unless the root guard stops it.
 */
package app.navigation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;
import java.util.Stack;

public class Navigator {

    /**
     * The top of the stack is the screen commit shows; index 0 is the root that setRoot and
     * backToRoot keep.
     */
    private Stack<ScreenEntry> backStack = new Stack<>();

    private AppCompatActivity activity;
    private Listener listener;

    private FragmentManager fragmentManager;
    private int containerId;

    private int previousTop;

    public Navigator(AppCompatActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public interface Listener {
        void onFragmentShown(Fragment fragment);
    }

    public interface Guard {
        boolean handleBack(Class<? extends Fragment> fragmentClass);
    }

    public interface RootGuard {
        boolean handleBack(Class<? extends Fragment> fragmentClass);
    }

    private enum TransitionType {
        ADD, REPLACE, BACK, ROOT
    }

    private Guard guard;
    private RootGuard rootGuard;
    private Guard secondaryGuard;

    public void setGuard(Guard guard) {
        this.guard = guard;
    }

    public void setRootGuard(RootGuard rootGuard) {
        this.rootGuard = rootGuard;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private TransitionType currentOp = TransitionType.ADD;

    private boolean active = true;

    /**
     * When allowDuplicate is false, an entry whose tag already appears anywhere in the stack is
     * dropped rather than pushed, leaving the stack unchanged.
     */
    private void pushEntry(ScreenEntry entry) {
        if (entry.allowDuplicate == false) {
            for (ScreenEntry existing : backStack) {
                if (existing.tag.equals(entry.tag)) {
                    return;
                }
            }
        }
        backStack.push(entry);
    }

    /**
     * Counts the entries above the newest entry with the given tag, then pops that many. Example:
     * stack A,B,C with C on top and tag A gives count 2, leaving A. If no entry has the tag,
     * nothing is popped and nothing is committed.
     */
    private void popTo(String tag, boolean commit) {
        currentOp = TransitionType.BACK;
        boolean found = false;
        int count = 0;
        for (int i = backStack.size() - 1; i >= 0; i--) {
            ScreenEntry screen = backStack.get(i);
            if (screen.tag.equals(tag)) {
                found = true;
                break;
            }
            count++;
        }
        if (found) {
            for (int i = 0; i < count; i++) {
                popEntry();
            }
            if (commit) commit();
        }
    }

    // если обработчик вернул true, возврат не выполняется
    private void back(boolean commit) {
        if (backStack.isEmpty()) {
            return;
        }
        Class<? extends Fragment> currentClass = backStack.get(backStack.size() - 1).fragmentClass;
        if (guard != null && guard.handleBack(currentClass)) {
            return;
        }
        if (secondaryGuard != null && secondaryGuard.handleBack(currentClass)) {
            return;
        }
        currentOp = TransitionType.BACK;
        if (backStack.size() > 1) {
            popEntry();
            if (commit) commit();
        } else if (rootGuard == null || !rootGuard.handleBack(currentClass)) {
            // Only the root is left: unless rootGuard consumes the press, a committing back
            // finishes the activity; in a batch, where commit is false, the root stays and nothing
            // happens.
            if (commit) {
                exit();
            }
        }
    }

    private void backToRoot(boolean commit) {
        currentOp = TransitionType.BACK;
        // Pops all but the bottom entry, so a size of 3 gives 2 pops. On an empty stack n is -1
        // and the loop does not run.
        int n = backStack.size() - 1;
        for (int i = 0; i < n; i++) {
            popEntry();
        }
        if (commit) commit();
    }

    private void addEntry(Screen screen) {
        currentOp = TransitionType.ADD;
        pushEntry(screen.toEntry());
    }

    private void replaceEntry(Screen screen) {
        currentOp = TransitionType.REPLACE;
        // On an empty stack popEntry does nothing, so replace then acts as a plain add.
        popEntry();
        pushEntry(screen.toEntry());
    }

    private void setRootEntry(Screen screen) {
        currentOp = TransitionType.ROOT;
        backStack.clear();
        pushEntry(screen.toEntry());
    }

    private void commit() {
        if (!active) return;
        if (!backStack.empty()) {
            try {
                ScreenEntry entry = backStack.get(backStack.size() - 1);
                // Class.newInstance needs a public no-argument constructor; a new fragment is
                // built on every commit, so a screen gets only its stored args and not an earlier
                // instance.
                Fragment target = entry.fragmentClass.newInstance();
                target.setArguments(entry.args);
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.replace(containerId, target);
                trans.commit();
                // The listener is told right after the commit is scheduled, and the fragment
                // manager runs that commit later, so the fragment may not be attached yet.
                if (listener != null) {
                    listener.onFragmentShown(target);
                }
            } catch (Throwable ex) {
                // A screen class that cannot be built reaches the caller. A commit refused once the
                // activity has saved its state is still dropped.
                if (!(ex instanceof IllegalStateException))
                    throw new IllegalStateException("Cannot show " + backStack.peek().fragmentClass.getName(), ex);
            }
        }
    }

    private void popEntry() {
        if (backStack.size() < 1) return;
        backStack.pop();
    }

    public Class<? extends Fragment> getClassAt(int num) {
        // num counts from the top: 1 is the visible screen and the stack size is the root.
        // Example: size 3 and num 3 give index 0; num 0 or a num above the size gives null.
        if (backStack.size() >= num && num >= 1) {
            return backStack.get(backStack.size() - num).fragmentClass;
        } else {
            return null;
        }
    }

    public void goBack() {
        back(true);
    }


    public void addScreen(Screen screen) {
        previousTop = backStack.size() - 1;
        addEntry(screen);
        commit();
    }

    public void addScreen(Class<? extends Fragment> fragmentClass) {
        addScreen(new Screen(fragmentClass));
    }

    public void popTo(String tag) {
        popTo(tag, true);
    }

    void executeOperations(List<NavigationBuilder.PendingOperation> operations) {
        previousTop = backStack.size() - 1;
        // Steps run in list order against the stack only; BACK, BACK_TO and BACK_TO_ROOT get
        // commit false, so a back at the root does not exit here. Example: SET_ROOT A then ADD B
        // leaves A,B, and the one commit shows B.
        for (NavigationBuilder.PendingOperation op : operations) {
            switch (op.type) {
                case ADD:
                    addEntry(op.screen);
                    break;
                case REPLACE:
                    replaceEntry(op.screen);
                    break;
                case SET_ROOT:
                    setRootEntry(op.screen);
                    break;
                case BACK_TO:
                    popTo(op.tag, false);
                    break;
                case BACK_TO_ROOT:
                    backToRoot(false);
                    break;
                case BACK:
                    back(false);
                    break;
            }
        }
        commit();
    }
    

    
    
    public NavigationBuilder newBuilder() {
        return new NavigationBuilder(this);
    }


    /**
     * This matches because toEntry uses the class name as the tag when none was set.
     */
    public void popToClass(Class fragmentClass) {
        popTo(fragmentClass.getName());
    }

    public void exit() {
        activity.finish();
    }

    public void replaceScreen(Screen screen) {
        replaceEntry(screen);
        commit();
    }

    public void replaceScreen(Class<? extends Fragment> fragmentClass) {
        replaceScreen(new Screen(fragmentClass));
    }

    public void setRootScreen(Screen screen) {
        setRootEntry(screen);
        commit();
    }

    public void setRootScreen(Class<? extends Fragment> fragmentClass) {
        setRootScreen(new Screen(fragmentClass));
    }

    public Fragment currentFragment() {
        List<Fragment> stack = fragmentManager.getFragments();
        if (!stack.isEmpty()) {
            return stack.get(0);
        } else {
            return null;
        }
    }

    public int getDepth() {
        return backStack.size();
    }

    public void clearGuard() {
        guard = null;
    }
}
