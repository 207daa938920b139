/*
 * When run, asks the host activity's input method service to show the soft keyboard for the stored
 * field.
 */
package app.core;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardRunnable implements Runnable {
  private final EditText inputField;
  final ActivityHost host;


  ShowKeyboardRunnable(ActivityHost host, EditText inputField)
  {
    this.host = host;
    this.inputField = inputField;
  }

  /**
   * A null host activity throws NullPointerException on run.
   */
  @Override
  public void run() {
    ((InputMethodManager)this.host.activity.getSystemService("input_method")).showSoftInput(this.inputField, 2);
  }
}
