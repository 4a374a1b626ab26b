/*
 * Checks that PreferencesWorker fills an options object from PREF_VAL, falling back to defaults
 * and to the open operating day. It also checks that saving writes every option for the current
 * user. Each test works on a fresh connection, and rows under the options' name prefix are removed
 * before and after each test.
 */
package ru.dorrara.bicomp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.bicomp.pref.PreferencesWorker;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.man_aff.PCancelSend;
import ru.dorrara.tc.TaskContext;

/**
 * The options of cancelling a send (man_aff/EditCancelSendController): read with their defaults
 * and the operating day, kept for the user and read back.
 */
class PreferencesTest extends FxTest {

    private TaskContext tc;

    @BeforeEach void session() throws Exception {
        // Runs the cleanup before connecting as well, so rows left over from earlier runs cannot
        // stand in for the defaults.
        clear();
        tc = TaskContext.connect();
    }

    @AfterEach void clear() throws Exception {
        if (tc != null) {
            tc.getConnection().close();
            tc = null;
        }
        update("DELETE FROM PREF_VAL WHERE CPREFNAME LIKE 'MAN_AFF.CANCEL_SEND.%'");
    }

    @Test void readsDefaultsAndTheOperatingDay() throws Exception {
        PCancelSend opt = PreferencesWorker.load(tc, PCancelSend.class);
        assertEquals(List.of("N", "N"), List.of(opt.getKillComms(), opt.getPrintSuccess()));
        // The expected date is the earliest day whose state is 'O'.
        LocalDate day = ((java.sql.Timestamp) query("SELECT MIN (DODBDAY) FROM ODB_DAY WHERE CODBSTATE = 'O'").get(0).get(0)).toLocalDateTime().toLocalDate();
        assertEquals(day, opt.getCurrentDate());
    }

    @Test void keepsTheUsersChoiceAndReadsItBack() throws Exception {
        PCancelSend opt = PreferencesWorker.load(tc, new PCancelSend());
        // Set in lower case; the saved row is expected in upper case.
        opt.setKillComms("y");
        PreferencesWorker.save(tc, opt);
        // Both options are written, the untouched one with its default, under the session's user
        // name.
        assertEquals(List.of(List.of("MAN_AFF.CANCEL_SEND.KILL_COMMS", "Y"), List.of("MAN_AFF.CANCEL_SEND.PRINT_SUCCESS", "N")),
                query("SELECT CPREFNAME, CPREFVALUE FROM PREF_VAL WHERE CPREFNAME LIKE 'MAN_AFF.CANCEL_SEND.%' AND CPREFUSER = ? ORDER BY 1", tc.getUserName()));

        PCancelSend again = PreferencesWorker.load(tc, PCancelSend.class);
        assertEquals(List.of("Y", "N"), List.of(again.getKillComms(), again.getPrintSuccess()));
    }
}
