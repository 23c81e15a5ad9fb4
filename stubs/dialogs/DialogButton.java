// STAND-IN for the button-dialog library's button kinds (the library is only served for the old
// support library; README).
package dialogs;

public enum DialogButton {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
