package team.sls.digrass.storage;

import java.util.List;

/**
 * Stores key material per wallet address. Both insert methods overwrite a conflicting row.
 */
interface TerminalDao
{
    /**
     * Find terminal info for specific wallet.
     */
    TerminalEntry getTerminal(String address);

    /**
     * Insert or update terminal info for specific  wallet.
     */
    void insertTerminals(List<TerminalEntry> terminals);

    /**
     * Insert or update terminal info for specific  wallet.
     */
    void insertTerminal(TerminalEntry terminal);

    /**
     * Delete terminal info for a specific wallet.
     */
    void deleteTerminal(String address);
}
