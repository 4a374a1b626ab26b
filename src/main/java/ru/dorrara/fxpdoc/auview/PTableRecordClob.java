package ru.dorrara.fxpdoc.auview;

import ru.dorrara.fxpdoc.control.PClobData;

/**
 * A CLOB column of the audited record as it stands now: the value read by the blocks
 * {@code GetClob}/{@code GetClob2} (out parameter {@code ClobData}) and the file name it is saved
 * under ({@code FileName}).
 */
public class PTableRecordClob extends PClobData {
    /**
     * Fixed so serialized forms stay compatible; the value and file name are inherited.
     */
    private static final long serialVersionUID = 1L;
}
