// Stand-in for the host's API (not the module): the context every component gets.
package de.galbevo.firstspirit.access;

import de.galbevo.firstspirit.agency.SpecialistType;

public interface BaseContext {

    enum Env {
        WEBEDIT
    }

    boolean is(Env env);

    <S> S requireSpecialist(SpecialistType<S> type);

    <S> S requestSpecialist(SpecialistType<S> type);

    void logDebug(String message);

    void logInfo(String message);

    void logWarning(String message);

    void logError(String message);

    void logError(String message, Throwable throwable);
}
