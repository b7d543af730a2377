/*
 * Shows a modal message dialog of kind error, question or info and returns the user's decision.
 * Question dialogs get Yes and No buttons and return true only for Yes. The other kinds get an OK
 * button and return true.
 */
package com.galbevo.tpp.api.action;

import com.galbevo.tpp.api.TppLogger;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.ui.operations.RequestOperation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowCustomDialogAction {
  
  /**
   * The accepted values for kind; any other string falls back to info.
   */
  public static final String KIND_ERROR = "error";
  
  public static final String KIND_QUESTION = "question";
  
  public static final String KIND_INFO = "info";
  
  
  public static boolean perform(@NotNull final BaseContext context,
                                @NotNull final String kind,
                                @Nullable final String message,
                                @Nullable final String title) {
    
    // A null message shows no dialog, logs an error and returns false, so callers cannot tell it
    // apart from a "No" answer.
    if (message == null) {
      TppLogger.logError(context, "The given message was null, so no dialog will be shown!");
      return false;
    }
    
    final OperationAgent operationAgent = context.requireSpecialist(OperationAgent.TYPE);
    final RequestOperation dialog = operationAgent.getOperation(RequestOperation.TYPE);
    
    final RequestOperation.Kind requestKind;
    switch (kind) {
      case KIND_ERROR:
        requestKind = RequestOperation.Kind.ERROR;
        break;
      case KIND_QUESTION:
        requestKind = RequestOperation.Kind.QUESTION;
        break;
      case KIND_INFO:
        requestKind = RequestOperation.Kind.INFO;
        break;
      // An unknown kind, such as "warn", logs a warning and is shown as an info dialog.
      default:
        TppLogger.logWarning(context,
            "Kind \"" + kind + "\" is invalid, use either \"info\", \"question\" or \"error\". Falling back to \"info\".");
        requestKind = RequestOperation.Kind.INFO;
        break;
    }
    dialog.setKind(requestKind);
    
    if (title != null) {
      dialog.setTitle(title);
    }
    
    if (requestKind == RequestOperation.Kind.QUESTION) {
      RequestOperation.Answer yesAnswer = dialog.addYes();
      dialog.addNo();
      // Compares against the Yes answer object, so any other answer gives false.
      return dialog.perform(message) == yesAnswer;
    } else {
      dialog.addOk();
      // For error and info dialogs the result is always true, whatever happens in the dialog.
      dialog.perform(message);
      return true;
    }
  }
}
