/*
 * Sends each log message to the server-side context log and, when enabled, also to the browser
 * console of the current web editing client. Every public method first writes through the
 * BaseContext, then asks getClientLogger for a fresh ClientLogger. If an OperationAgent and a
 * ClientScriptOperation are both available, the message becomes a small JavaScript snippet that
 * calls console.debug, info, warn or error. The static LOG_TO_FRONTEND switch is shared by all
 * callers and decides whether the browser step is attempted at all.
 */
package com.galbevo.tpp.api;

import com.google.gson.JsonPrimitive;

import de.galbevo.firstspirit.access.BaseContext;
import de.galbevo.firstspirit.agency.OperationAgent;
import de.galbevo.firstspirit.webedit.server.ClientScriptOperation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for default contextual logger with support of frontend-output of logs.<br>
 * Use this for any logging instead of Context's to support debugging in the browser!
 */
public class TppLogger {

	/**
	 * Read on every log call, so changing it affects all later messages at once; false keeps
	 * output in the server log only.
	 */
	public static boolean LOG_TO_FRONTEND = true;

	public static void logDebug(@NotNull BaseContext context, String message) {
        context.logDebug(message);
        getClientLogger(context).ifPresent(logger -> logger.log("debug", message));
    }

    public static void logInfo(@NotNull BaseContext context, String message) {
        context.logInfo(message);
        getClientLogger(context).ifPresent(logger -> logger.log("info", message));
    }

    public static void logWarning(@NotNull BaseContext context, String message) {
        context.logWarning(message);
        getClientLogger(context).ifPresent(logger -> logger.log("warn", message));
    }

    public static void logError(@NotNull BaseContext context, String message) {
        context.logError(message);
        getClientLogger(context).ifPresent(logger -> logger.log("error", message));
    }

    public static void logError(@NotNull BaseContext context, String message, Exception e) {
        // The cast selects the Throwable overload below; without it this call would resolve to
        // itself.
        logError(context, message, (Throwable) e);
    }

    public static void logError(@NotNull BaseContext context, String message, Throwable e) {
        context.logError(message, e);
        getClientLogger(context).ifPresent(logger -> logger.logError(message, e));
    }

    /**
     * Yields empty when frontend logging is off, when no OperationAgent is available, or when the
     * agent returns no ClientScriptOperation, since Optional.map turns a null result into empty;
     * callers then skip the browser output.
     */
    private static Optional<ClientLogger> getClientLogger(@NotNull BaseContext context) {
    	if (LOG_TO_FRONTEND) {
    		return Optional.ofNullable(context.requestSpecialist(OperationAgent.TYPE))
                    .map(operationAgent -> operationAgent.getOperation(ClientScriptOperation.TYPE))
                    .map(ClientLogger::new);
    	}
    	return Optional.empty();
    }

    private static class ClientLogger {

        private final ClientScriptOperation _clientScriptOperation;

        private ClientLogger(@NotNull ClientScriptOperation clientScriptOperation) {
            _clientScriptOperation = clientScriptOperation;
        }

        void log(@NotNull String level, String message) {
            perform(String.format("console.%s(%s);", level, escape(message)));
        }

        void logError(String message, Throwable exception) {
            perform(String.format("console.error(%s); console.error(%s);", escape(message), escape(exception)));
        }

        private void perform(String body) {
            // The snippet runs inside an immediately invoked function and touches console only
            // when window has one, so a browser without a console does nothing.
            final String script = String.format("(function(){ if ('console' in window) { %s }})()", body);
            _clientScriptOperation.perform(script, false);
        }

        private static String escape(@NotNull Throwable e) {
            final StringWriter out = new StringWriter();
            try (PrintWriter printWriter = new PrintWriter(out, false)) {
                e.printStackTrace(printWriter);
                printWriter.flush();
            }
            // Joins class name, localized message and the printed stack trace into one text before
            // quoting it as a single console argument.
            return escape(e.getClass().getName() + ": " + e.getLocalizedMessage() + '\n' + out);
        }

        private static String escape(String message) {
            // Gson renders the text as a JSON string literal, surrounding quotes included, which
            // is also a valid JavaScript literal; e.g. a line break in the message becomes the two
            // characters \n inside the quotes.
            return new JsonPrimitive(message).toString();
        }
    }

}
