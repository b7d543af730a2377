// Stand-in for the host's API (not the module): start of all history.
package de.galbevo.firstspirit.storage;

import java.util.Date;

public interface HistoryProvider {

    Date EVER_SINCE = new Date(0);
}
