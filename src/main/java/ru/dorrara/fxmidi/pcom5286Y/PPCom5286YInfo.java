package ru.dorrara.fxmidi.pcom5286Y;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;
import ru.dorrara.bicomp.util.AccountId;

/** What the 5286-U notes are asked for: the account and the date they stand on. */
@Getter @Setter
public class PPCom5286YInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Must be set: the view reads its account and currency without a null check.
     */
    private AccountId accountId;
    /**
     * Null shows every note of the account, whatever its date.
     */
    private LocalDate posDate;
}
