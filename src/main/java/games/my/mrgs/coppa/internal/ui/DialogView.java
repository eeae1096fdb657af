package games.my.mrgs.coppa.internal.ui;

/**
 * Empty marker type; the shown code casts it to CoppaDialogFragment to use it.
 */
public interface DialogView {}
