package ru.dorrara.fxpdoc.auview;

import ru.dorrara.fxpdoc.control.PBlobData;

/**
 * A BLOB or BFILE column of the audited record as it stands now: the value read by the blocks
 * {@code GetBlob}/{@code GetBFile} and their two-key variants (out parameter {@code BlobData}) and
 * the file name it is saved under ({@code FileName}).
 */
public class PTableRecordBlob extends PBlobData {
    /**
     * Fixed so serialized forms stay compatible; the value and file name are inherited.
     */
    private static final long serialVersionUID = 1L;
}
