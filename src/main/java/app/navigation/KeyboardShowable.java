package app.navigation;

/** A view that can bring up the soft keyboard for itself. */
public interface KeyboardShowable {
	void showKeyboard();
}
