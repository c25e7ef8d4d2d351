// Stand-in for Material Dialogs' DialogAction (obfuscated name: b): which dialog button was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction implements b {
    POSITIVE, NEUTRAL, NEGATIVE
}
