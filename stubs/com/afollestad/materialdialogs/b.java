// Stand-in for Material Dialogs' DialogAction under its obfuscated name b: every b handed to callers is a DialogAction.
package com.afollestad.materialdialogs;

/** The kind of button pressed, as the f.j callbacks see it. */
public interface b {
}
