/*
 * Opens forms of other modules the way the program's own actions and forms do, and checks that
 * each one shows the rows rows() inserted or writes the rows its action is for. Each test first
 * takes the participants browser's controller as the action context. run hands an action that
 * context and calls handle, opens waits for the newly shown window and fails on an error dialog,
 * and shows reads the window's field texts and table rows until the expected texts appear.
 * Inserted rows use keys in the 990001 range, the test account or the text ТЕСТ-МОДУЛЬ, which
 * clear() uses to delete them.
 */
package ru.dorrara.fxmodules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fx.form.FXFormLauncher;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fxacc.ni_pbnp.EditPbnpController;
import ru.dorrara.fxmidi.pcom5286Y.PPCom5286YInfo;
import ru.dorrara.fxsf.bfaktinp.ActionMakeBfak;
import ru.dorrara.fxufebs.action.ActionCreateEd243;
import ru.dorrara.fxufebs.action.ActionCreateEd244;
import ru.dorrara.fxufebs.action.ActionCreateEd274;
import ru.dorrara.fxufebs.action.ActionShowUfMail;
import ru.dorrara.fxufebs.ed274.PEd274;
import ru.dorrara.fxufebs.util.PUinStringConverter;
import ru.dorrara.fxmidi.pcom5286Y.ViewPCom5286YInfoController;
import ru.dorrara.fxpdoc.FxTest;
import ru.dorrara.fxpdoc.action.ActionAccCard;
import ru.dorrara.fxpdoc.action.ActionAccGrp;
import ru.dorrara.fxpdoc.action.ActionAccTransactionList;
import ru.dorrara.fxpdoc.action.ActionAccView;
import ru.dorrara.fxpdoc.action.ActionCheckSignTrn;
import ru.dorrara.fxpdoc.action.ActionCusAttrVal;
import ru.dorrara.fxpdoc.action.ActionCusList;
import ru.dorrara.fxpdoc.action.ActionShowExtremistList;
import ru.dorrara.fxpdoc.action.ActionShowSummary;
import ru.dorrara.fxpdoc.action.ActionSignTrn;
import ru.dorrara.fxpdoc.fog.PFogCurrentMain;
import ru.dorrara.fxpdoc.fsb.PFsbMain;
import ru.dorrara.fxpdoc.util.ExtremistBaseEnum;
import ru.dorrara.fxpdoc.validator.InternAccountValidator;

/**
 * The forms of the other modules (accounts, customers, lists of extremists, 5286-U notes…)
 * opened by the first commit's actions from a form of the program, against the stand-in: each
 * shows the rows put in for it.
 */
class ModuleFormsTest extends FxTest {

    /**
     * The one account the data hangs on: the XACC row, the debit side of the test transaction, the
     * 5286-U notes and the where clauses of the account actions.
     */
    private static final String ACC = "40702810900000009001";

    @BeforeEach void rows() throws Exception {
        // Cleaning first means rows left by an interrupted run can't make these inserts fail on
        // duplicate keys.
        clear();
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME, CCUSNUMNAL) VALUES (990001, 'ООО ТЕСТ-МОДУЛЬ', '7700000001')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, IACCBS2, CACCAP, CACCPRIZN, IACCCUS, CACCNAME, DACCOPEN) VALUES "
                + "('1', ?, 'RUR', 40702, 'П', 'О', 990001, 'Расчётный счёт ТЕСТ-МОДУЛЬ', DATE '2024-01-10')", ACC);
        update("INSERT INTO CUS_ATR (IATR, CNAME) VALUES (990001, 'Признак ТЕСТ-МОДУЛЬ')");
        update("INSERT INTO CUS_ATR_VAL (ICUSNUM, IATR, CVALUE) VALUES (990001, 990001, 'значение ТЕСТ-МОДУЛЬ')");
        // Transaction 990001/0 debits the test account for 1500, the sum the summary test looks
        // for.
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, CTRNOWNA, CTRNPURP) VALUES "
                + "(990001, 0, '1', DATE '2024-03-01', 17, ?, 'RUR', '30102810000000000001', 'RUR', 1500, 'ООО ТЕСТ-МОДУЛЬ', 'Оплата ТЕСТ-МОДУЛЬ')", ACC);
        // One name per list, so each list's form can be checked to show its own name and not the
        // other's.
        update("INSERT INTO EC_EXTREMIST (ID, CLIST, CNAME, CNOTE) VALUES (990001, 'EXTREMIST', 'Иванов ТЕСТ-МОДУЛЬ', NULL)");
        update("INSERT INTO EC_PEP (ID, CLIST, CNAME, CPOSITION) VALUES (990001, 'PEP', 'Петров ТЕСТ-МОДУЛЬ', 'министр')");
        // A signature whose digest does not fit the transaction, so the check reports the document
        // as changed after signing.
        update("INSERT INTO SG_SIGN (ITRNNUM, ITRNANUM, CUSER, DSIGN, CDIGEST) VALUES (990001, 0, 'ТЕСТ-МОДУЛЬ', DATE '2024-03-01', 'не тот отпечаток')");
        // Outgoing ED243 mail 990001, whose XML the mail form must show.
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, XMLBODY) VALUES "
                + "(990001, '1', 'ED243', 'O', 17, DATE '2024-03-01', '4525000000', '<ED243 EDNo=\"17\"><Note>ТЕСТ-МОДУЛЬ</Note></ED243>')");
        // Marks transaction 990001/0 under marker 990001, the marker the invoice, signing and NI
        // PBNP tests use.
        update("INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) VALUES (990001, 990001, 0)");
        // Two notes on either side of the position date used in the accounts test: only the
        // earlier one must be shown.
        update("INSERT INTO PCOM5286Y_INFO (CACCACC, CACCCUR, DDATE, CCODE, CINFO) VALUES (?, 'RUR', DATE '2024-02-01', '01', 'Сведения ТЕСТ-МОДУЛЬ'), "
                + "(?, 'RUR', DATE '2024-05-01', '02', 'Позже ТЕСТ-МОДУЛЬ')", ACC, ACC);
        // Incoming ED243 answered by the ED244 test; its number, date and author make up the
        // reference that the answer form shows.
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, XMLBODY) VALUES "
                + "(990002, '1', 'ED243', 'I', 18, DATE '2024-03-02', '4525990002', '<ED243 EDNo=\"18\"/>')");
        // Inserted only when missing, and clear() never deletes it; draft compares the drafts'
        // author column with whatever value this parameter holds.
        update("INSERT INTO UF_PARAM (CPARAM, CVALUE) SELECT 'EDAuthor', '4525990000' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM UF_PARAM WHERE CPARAM = 'EDAuthor')");
        // Two notes for the test customer and one for customer 990002, which the notes window must
        // leave out.
        update("INSERT INTO CUS_NOTE (ICUSNUM, DNOTE, CNOTE) VALUES (990001, DATE '2024-01-15', 'Старое примечание ТЕСТ-МОДУЛЬ'), "
                + "(990001, DATE '2024-02-15', 'Новое примечание ТЕСТ-МОДУЛЬ'), (990002, DATE '2024-02-15', 'Чужое примечание ТЕСТ-МОДУЛЬ')");
        // Request code 01 is added only if it is missing; clear() deletes it by its test name, so
        // a code that already existed survives.
        update("INSERT INTO UF_CODE (CTYPE, CCODE, CNAME) SELECT 'EDDefineRequestCode', '01', 'Уточнение ТЕСТ-МОДУЛЬ' FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM UF_CODE WHERE CTYPE = 'EDDefineRequestCode' AND CCODE = '01')");
        // The ED807 header whose number, author and info type code the BIC directory test looks
        // for.
        update("INSERT INTO FOG_ED807 (IEDNO, DEDDATE, CEDAUTHOR, CCREATIONREASON, CINFOTYPECODE, DBUSINESSDAY, IDIRECTORYVERSION) VALUES "
                + "(990001, DATE '2024-03-01', '4525990807', 'RQST', 'FIRR', DATE '2024-03-01', 7)");
    }

    @AfterEach void clear() throws Exception {
        update("DELETE FROM FOG_ED807 WHERE IEDNO = 990001");
        update("DELETE FROM UF_CODE WHERE CNAME = 'Уточнение ТЕСТ-МОДУЛЬ'");
        update("DELETE FROM CUS_NOTE WHERE CNOTE LIKE '%ТЕСТ-МОДУЛЬ%'");
        // Removes the NI PBNP row written by the signing test.
        update("DELETE FROM NI_PBNP WHERE ITRCNUM = 990001");
        // AND binds tighter than OR: this removes mail 990002 plus every draft whose XML holds the
        // test text, which covers the ED243, ED244 and ED274 drafts of the last test.
        update("DELETE FROM UF_MAIL WHERE ID = 990002 OR CMAILDRAFT = '1' AND XMLBODY LIKE '%ТЕСТ-МОДУЛЬ%'");
        // Removes the invoice made from the marked transaction.
        update("DELETE FROM BFAK WHERE ITRNNUM = 990001");
        update("DELETE FROM MRK_ID2 WHERE IDMarker = 990001");
        update("DELETE FROM UF_MAIL WHERE ID = 990001");
        update("DELETE FROM SG_SIGN WHERE ITRNNUM = 990001");
        update("DELETE FROM PCOM5286Y_INFO WHERE CACCACC = ?", ACC);
        update("DELETE FROM EC_PEP WHERE ID = 990001");
        update("DELETE FROM EC_EXTREMIST WHERE ID = 990001");
        update("DELETE FROM TRN WHERE ITRNNUM = 990001");
        update("DELETE FROM CUS_ATR_VAL WHERE ICUSNUM = 990001");
        update("DELETE FROM CUS_ATR WHERE IATR = 990001");
        update("DELETE FROM XACC WHERE CACCACC = ?", ACC);
        update("DELETE FROM CUS WHERE ICUSNUM = 990001");
    }

    /** A form of the program to run the actions from, as its own toolbars and menus do. */
    private static AbstractBaseController<?> context() throws Exception {
        start(new PFsbMain());
        Window w = await("fsb", () -> Window.getWindows().stream()
                .filter(x -> x.isShowing() && x.getScene() != null && x.getScene().getRoot().lookup("#tbFSB") != null).findFirst().orElse(null));
        // Actions take their task and view contexts from this controller, found in the center
        // node's properties under the controller class.
        return fx(() -> (AbstractBaseController<?>) ((BorderPane) w.getScene().getRoot()).getCenter().getProperties().get(JInvFXFormController.class));
    }

    /** Runs what opens a form and returns the new window; an error the user would be shown fails the test. */
    private static Window opens(String what, Runnable r) throws Exception {
        // Snapshot taken before running, so a window that was already open, such as the browser,
        // can't be taken for the new one.
        List<Window> before = fx(() -> new ArrayList<>(Window.getWindows()));
        later(r);
        Window w = await(what, () -> Window.getWindows().stream().filter(x -> !before.contains(x) && x.isShowing() && x.getScene() != null)
                .findFirst().orElse(null));
        // An error reaches the user as a DialogPane with the error style class; any other dialog,
        // such as the invoice count, is returned as the window.
        DialogPane d = fx(() -> w.getScene().getRoot() instanceof DialogPane ? (DialogPane) w.getScene().getRoot() : null);
        if (d != null && d.getStyleClass().contains("error"))
            fail(what + ": " + d.getHeaderText() + " " + d.getContentText());
        return w;
    }

    /** Everything the window shows: its tables' rows by their getters, its fields' texts. */
    private static List<String> shown(Window w) {
        List<String> l = new ArrayList<>();
        for (Node n : w.getScene().getRoot().lookupAll("*")) {
            // Field texts are added as they are, null included; shows skips nulls.
            if (n instanceof TextInputControl)
                l.add(((TextInputControl) n).getText());
            // Each public no-argument get or is method of each row is called, so any property
            // counts, even one the table has no column for; the Object check leaves out getClass.
            if (n instanceof TableView)
                for (Object row : ((TableView<?>) n).getItems())
                    for (Method m : row.getClass().getMethods())
                        if (m.getParameterCount() == 0 && (m.getName().startsWith("get") || m.getName().startsWith("is")) && m.getDeclaringClass() != Object.class)
                            try {
                                // A null value becomes an empty string.
                                l.add(Objects.toString(m.invoke(row), ""));
                            } catch (ReflectiveOperationException | RuntimeException ex) {
                                // a getter that needs more than the row is not shown
                            }
        }
        return l;
    }

    /** Waits until the window shows each text, and none of those it must not. */
    private static void shows(Window w, List<String> texts, List<String> not) throws Exception {
        // Each expected text is awaited in turn, since the window can appear before its rows are
        // filled.
        for (String t : texts)
            await(t, () -> shown(w).stream().anyMatch(s -> s != null && s.contains(t)));
        // Unwanted texts are checked once, right after all the expected ones have appeared, so a
        // row that arrives later still goes unnoticed.
        for (String t : not)
            if (fx(() -> shown(w).stream().anyMatch(s -> s != null && s.contains(t))))
                fail("shows " + t);
    }

    private static void run(ActionBiComp<?, ?> action, AbstractBaseController<?> ctx) {
        // The context must be set before handle, which opens its form from it.
        action.setActionContext(ctx);
        action.handle();
    }

    @Test void theAccountFormsShowTheAccountItsNotesAndStatement() throws Exception {
        AbstractBaseController<?> ctx = context();

        // The card is addressed by account, currency and IDSmr, and must show the account, its
        // name and its customer.
        Window card = opens("account card", () -> run(new ActionAccCard(p -> {
            p.setAcc(ACC);
            p.setCur("RUR");
            p.setIDSmr("1");
        }), ctx));
        shows(card, List.of(ACC, "Расчётный счёт ТЕСТ-МОДУЛЬ", "ООО ТЕСТ-МОДУЛЬ"), List.of());

        // The accounts list takes a where clause built from the same three key parts.
        Window list = opens("accounts", () -> run(new ActionAccView(p -> p.setWhere(String.format("cAccAcc='%s' AND cAccCur='%s' AND IDSmr='%s'", ACC, "RUR", "1"))), ctx));
        shows(list, List.of(ACC, "Расчётный счёт ТЕСТ-МОДУЛЬ"), List.of());

        Window grp = opens("group of accounts", () -> {
            ActionAccGrp act = new ActionAccGrp();
            act.setActionContext(ctx);
            // The group action is filled through its action object, with a title and a where
            // clause on the test customer.
            act.getActionObject().setWhereTitle("Счета клиента");
            act.getActionObject().setWhere("iAccCus=990001");
            act.handle();
        });
        shows(grp, List.of(ACC), List.of());

        Window gab = opens("statement", () -> run(new ActionAccTransactionList(p -> {
            p.setAcc(ACC);
            p.setCur("RUR");
            p.setIDSmr("1");
            // The period covers the transaction's date, so its purpose appears in the statement.
            p.setDate1(LocalDate.of(2024, 3, 1));
            p.setDate2(LocalDate.of(2024, 3, 2));
        }), ctx));
        shows(gab, List.of("Оплата ТЕСТ-МОДУЛЬ"), List.of());

        PPCom5286YInfo info = new PPCom5286YInfo();
        info.setAccountId(new AccountId(ACC, "RUR", "1"));
        // Notes dated after the position date are left out: the earlier note is shown, the later
        // one is not.
        info.setPosDate(LocalDate.of(2024, 3, 1));
        Window notes = opens("5286-U notes", () -> ViewPCom5286YInfoController.doModal(ctx.getTaskContext(), ctx.getViewContext(), info));
        shows(notes, List.of("Сведения ТЕСТ-МОДУЛЬ"), List.of("Позже ТЕСТ-МОДУЛЬ"));
    }

    @Test void theCustomerFormsShowTheCustomerItsAttributesAndTheLists() throws Exception {
        AbstractBaseController<?> ctx = context();

        Window cus = opens("customers", () -> run(new ActionCusList(p -> p.setWhere("iCusNum = 990001")), ctx));
        shows(cus, List.of("ООО ТЕСТ-МОДУЛЬ"), List.of());

        // Attributes are looked up by customer number and must show the value inserted for
        // attribute 990001.
        Window atr = opens("customer's attributes", () -> run(new ActionCusAttrVal(p -> p.setCusNum(990001L)), ctx));
        shows(atr, List.of("значение ТЕСТ-МОДУЛЬ"), List.of());

        Window extr = opens("extremists", () -> run(new ActionShowExtremistList(p -> {
            p.setExtremistBase(ExtremistBaseEnum.EXTREMIST);
            // Filtering the extremist list by surname must still not bring in the row of the
            // public officials list.
            p.setFilterString("Иванов");
        }), ctx));
        shows(extr, List.of("Иванов ТЕСТ-МОДУЛЬ"), List.of("Петров ТЕСТ-МОДУЛЬ"));

        Window pep = opens("public officials", () -> run(new ActionShowExtremistList(p -> {
            p.setExtremistBase(ExtremistBaseEnum.PEP);
            // With an empty filter, the PEP list shows its own row and not the extremist one, so
            // the two lists are kept apart by base and not by filter.
            p.setFilterString("");
        }), ctx));
        shows(pep, List.of("Петров ТЕСТ-МОДУЛЬ"), List.of("Иванов ТЕСТ-МОДУЛЬ"));
    }

    @Test void theTransactionFormsShowItsSignaturesSummaryAndMailAndMakeItsInvoice() throws Exception {
        AbstractBaseController<?> ctx = context();

        Window sign = opens("signatures", () -> run(new ActionCheckSignTrn(p -> p.setTrnId(new TrnId(990001, 0))), ctx));
        // The stored digest does not fit, so the check reports the change and never says the
        // signature is valid.
        shows(sign, List.of("ТЕСТ-МОДУЛЬ", "Документ изменен после подписания"), List.of("Подпись верна"));

        Window sum = opens("summary", () -> run(new ActionShowSummary(m -> {
            // The map gets the transaction fields from putTrnFields and a where clause that limits
            // the summary to the test transaction, whose currency and sum must appear.
            ActionShowSummary.putTrnFields(m);
            m.put(ActionShowSummary.WHERE_CLAUSE, "iTrnNum = 990001");
        }), ctx));
        shows(sum, List.of("RUR", "1500"), List.of());

        Window mail = opens("mail", () -> {
            ActionShowUfMail act = new ActionShowUfMail();
            act.setActionContext(ctx);
            // The mail is addressed by its ID, and its form shows the type and the raw XML body.
            act.getActionObject().setID(990001L);
            act.handle();
        });
        shows(mail, List.of("ED243", "<Note>ТЕСТ-МОДУЛЬ</Note>"), List.of());

        Window done = opens("invoices made", () -> run(new ActionMakeBfak(p -> {
            // The invoice action works on the rows under marker 990001 and ends in a dialog rather
            // than a form.
            p.setIMRKID(990001L);
            p.setORDERBY("ITRNNUM, ITRNANUM");
        }), ctx));
        // Exactly one invoice is made, carrying the transaction's account and purpose.
        assertEquals("Сформировано счетов-фактур: 1", fx(() -> ((DialogPane) done.getScene().getRoot()).getContentText()));
        assertEquals(List.of(List.of(ACC, "Оплата ТЕСТ-МОДУЛЬ")), query("SELECT CACC, CPURP FROM BFAK WHERE ITRNNUM = 990001 AND ITRNANUM = 0"));
    }

    /** The text of a label of a form. */
    private static String label(Window w, String id) throws Exception {
        return fx(() -> ((Label) node(w, id)).getText());
    }

    @Test void theSigningAndNiPbnpDialogsTakeTheMarkedDocuments() throws Exception {
        AbstractBaseController<?> ctx = context();

        // The documents form (operlist.ViewTrnController, reached only through the register's
        // parameter form) signs its marked rows through ActionSignTrn; its pre-callback's marker,
        // SELECT_TEXT block and commit are done here the same way.
        List<ActionSignTrn.PSignTrnResult> signed = new ArrayList<>();
        Window sign = opens("signing", () -> run(new ActionSignTrn(p -> {
            p.setMarkerId(990001L);
            // The selection text for the marker is fetched and the task context committed inside
            // the pre-callback; signed::add collects each result the action reports.
            p.setSelectText(ActionSignTrn.getSelectText(ctx.getTaskContext(), 990001L));
            ctx.getTaskContext().commit();
        }, signed::add), ctx));
        // The COUNT label shows the single marked transaction.
        assertEquals("Будет подписано проводок: 1", label(sign, "COUNT"));
        pressDialog(sign, true);
        await("signed", () -> signed.size() == 1 && signed.get(0).getFormReturn() == AbstractBaseController.FormReturnEnum.RET_OK);
        // Two signatures afterwards: the one inserted with the unfitting digest and the new one.
        assertEquals(2L, ((Number) query("SELECT COUNT(*) FROM SG_SIGN WHERE ITRNNUM = 990001 AND ITRNANUM = 0").get(0).get(0)).longValue());
        Window check = opens("signatures", () -> run(new ActionCheckSignTrn(p -> p.setTrnId(new TrnId(990001, 0))), ctx));
        // Now both verdicts appear, one for each signature.
        shows(check, List.of("Подпись верна", "Документ изменен после подписания"), List.of());

        // The card file (document.ViewXTrcController) opens NI PBNP for its marked rows by this
        // launcher call with its marker.
        Window pbnp = opens("NI PBNP", () -> new FXFormLauncher<>(ctx, EditPbnpController.class)
                .initProperties(new ParamMap().add("id_marker2", 990001L)).doModal());
        // The launcher receives the marker as id_marker2, and the form counts the one marked
        // document.
        assertEquals("Отмечено документов: 1", label(pbnp, "COUNT"));
        fx(() -> {
            ((TextInputControl) node(pbnp, "CCOMMENT")).setText("Передано ТЕСТ-МОДУЛЬ");
            return null;
        });
        pressDialog(pbnp, true);
        // query throws checked exceptions, which the await supplier can't, so they are wrapped.
        await("entered in NI PBNP", () -> {
            try {
                return !query("SELECT 1 FROM NI_PBNP WHERE ITRCNUM = 990001").isEmpty();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // Each column is read as text: the sub-number 0, the typed comment, and today as the send
        // date.
        assertEquals(List.of(List.of("0", "Передано ТЕСТ-МОДУЛЬ", LocalDate.now().toString())),
                query("SELECT CAST(ITRCANUM AS CHAR), CCOMMENT, DATE_FORMAT(DSEND, '%Y-%m-%d') FROM NI_PBNP WHERE ITRCNUM = 990001"));
    }

    @Test void theCustomerNotesAndTheBicDirectoryShowTheirRows() throws Exception {
        AbstractBaseController<?> ctx = context();

        // A document form's account validator shows the notes of the account's customer.
        InternAccountValidator v = new InternAccountValidator();
        // The validator needs the controller and the account with its currency before validate is
        // called.
        v.setController(ctx);
        v.setAccIn(ACC);
        v.setCurIn("RUR");
        // Validating the account is what opens the notes window of its customer.
        Window notes = opens("customer notes", () -> v.validate(ACC));
        // Both notes of customer 990001 appear, and the note of customer 990002 does not.
        shows(notes, List.of("Новое примечание ТЕСТ-МОДУЛЬ", "Старое примечание ТЕСТ-МОДУЛЬ"), List.of("Чужое примечание ТЕСТ-МОДУЛЬ"));
        // The CNOTE field shows the newer of the two notes.
        assertEquals("Новое примечание ТЕСТ-МОДУЛЬ", fx(() -> ((TextInputControl) node(notes, "CNOTE")).getText()));

        // The BIC directory (its program's first form) opens the ED807 information by a button of
        // its table's filter toolbar.
        Window fog = opens("BIC directory", () -> {
            try {
                // start declares checked exceptions, which a Runnable can't throw.
                new PFogCurrentMain().start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // The button has no id, so it is found by its tooltip among the buttons of the table's
        // filter toolbar.
        Button info = await("ED807 button", () -> ((JInvTable<?>) node(fog, "FOG")).getFilterToolbar().getItems().stream()
                .filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.getTooltip() != null && "Сведения о справочнике БИК (ED807)".equals(b.getTooltip().getText())).findFirst().orElse(null));
        Window ed807 = opens("ED807 information", info::fire);
        // The number, author and info type code of the inserted ED807 row.
        shows(ed807, List.of("990001", "4525990807", "FIRR"), List.of());
    }

    @Test void theUfebsActionsWriteTheirDraftsWithTheXml() throws Exception {
        AbstractBaseController<?> ctx = context();

        // The documents' context menu (operlist.ContextMenuTrnController, of the form above) asks
        // with the UIN of the document.
        Window ed243 = opens("ED243", () -> run(new ActionCreateEd243(p -> p.setUin(PUinStringConverter.INSTANCE.fromString("17/2024-03-01/4525000000"))), ctx));
        // The converter parses the number/date/author text into a UIN, and the REF label shows it
        // back.
        assertTrue(label(ed243, "REF").contains("17/2024-03-01/4525000000"));
        fx(() -> {
            ((TextInputControl) node(ed243, "CCODE")).setText("01");
            ((TextInputControl) node(ed243, "CTEXT")).setText("Запрос ТЕСТ-МОДУЛЬ");
            return null;
        });
        pressDialog(ed243, true);
        String x243 = draft("ED243", 17);
        // The XML carries the request code, the typed text and, as EDAuthor, the author taken from
        // the UIN rather than the UF_PARAM value that draft checks in the author column.
        assertTrue(x243.contains("EDDefineRequestCode=\"01\"") && x243.contains("Запрос ТЕСТ-МОДУЛЬ</") && x243.contains("EDAuthor=\"4525000000\""), x243);

        // The mail list's menu (uf.ContextMenuVUfXMailController) answers an incoming ED243.
        Window ed244 = opens("ED244", () -> run(new ActionCreateEd244(pa -> pa.setMailID(990002L)), ctx));
        // ED244 answers mail 990002, so its reference is built from that mail's number, date and
        // author.
        assertTrue(label(ed244, "REF").contains("18/2024-03-02/4525990002"));
        fx(() -> {
            ((TextInputControl) node(ed244, "CCODE")).setText("1");
            ((TextInputControl) node(ed244, "CTEXT")).setText("Ответ ТЕСТ-МОДУЛЬ");
            return null;
        });
        pressDialog(ed244, true);
        String x244 = draft("ED244", 18);
        // The answer's XML takes its EDAuthor from the answered mail's author.
        assertTrue(x244.contains("EDDefineAnswerCode=\"1\"") && x244.contains("Ответ ТЕСТ-МОДУЛЬ</") && x244.contains("EDAuthor=\"4525990002\""), x244);

        // Write-off (document.WriteOffTask, a task of the card file) fills and runs ED274 for a
        // partial acceptance this way.
        ActionCreateEd274 act = new ActionCreateEd274();
        // No form is awaited for ED274: the action object is filled and handled directly inside
        // fx.
        PEd274 p = act.getActionObject();
        p.setInfoCode("4");
        p.setSumPT(new BigDecimal("1500.00"));
        p.setAcptSum(new BigDecimal("1000.50"));
        p.setEDRefID(PUinStringConverter.INSTANCE.fromString("19/2024-03-03/4525990003"));
        p.setAnnotation("Частичный акцепт ТЕСТ-МОДУЛЬ");
        fx(() -> {
            run(act, ctx);
            return null;
        });
        String x274 = draft("ED274", 19);
        // Sums are written in minor units: 1500.00 becomes 150000 and 1000.50 becomes 100050;
        // EDAuthor again comes from the referenced UIN.
        assertTrue(x274.contains("InfoCode=\"4\"") && x274.contains("SumPT=\"150000\"") && x274.contains("AcptSum=\"100050\"")
                && x274.contains("Частичный акцепт ТЕСТ-МОДУЛЬ</") && x274.contains("EDAuthor=\"4525990003\""), x274);
        // After handle, the action object holds the new mail's ID, which must be the ID of the row
        // found by type and reference number.
        assertEquals(p.getMailID(), ((Number) query("SELECT ID FROM UF_MAIL WHERE CEDTYPE = 'ED274' AND REF_EDNO = 19").get(0).get(0)).longValue());
    }

    /** The XML of the one outgoing draft of the type made about the ED of the number, once it is written. */
    private static String draft(String type, long refNo) throws Exception {
        // The supplier yields null while no draft exists, so await keeps polling until the action
        // has written one.
        List<List<Object>> rows = await(type + " draft", () -> {
            try {
                List<List<Object>> r = query("SELECT XMLBODY, CMAILTYPE, IEDAUTHOR FROM UF_MAIL WHERE CEDTYPE = ? AND REF_EDNO = ? AND CMAILDRAFT = '1'", type, refNo);
                return r.isEmpty() ? null : r;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // Exactly one draft per type and reference number.
        assertEquals(1, rows.size());
        // Columns two and three: the mail is outgoing ("O"), and its author column holds the
        // UF_PARAM EDAuthor value.
        assertEquals(List.of("O", query("SELECT CVALUE FROM UF_PARAM WHERE CPARAM = 'EDAuthor'").get(0).get(0)), rows.get(0).subList(1, 3));
        // The XML body is returned as text for the callers' contains checks.
        return String.valueOf(rows.get(0).get(0));
    }
}
