package ru.dorrara.fxmodules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.dorrara.bicomp.action.ActionBiComp;
import ru.dorrara.bicomp.util.AccountId;
import ru.dorrara.bicomp.util.TrnId;
import ru.dorrara.fx.form.AbstractBaseController;
import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fxmidi.pcom5286Y.PPCom5286YInfo;
import ru.dorrara.fxsf.bfaktinp.ActionMakeBfak;
import ru.dorrara.fxufebs.action.ActionShowUfMail;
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
import ru.dorrara.fxpdoc.fsb.PFsbMain;
import ru.dorrara.fxpdoc.util.ExtremistBaseEnum;

/**
 * The forms of the other modules (accounts, customers, lists of extremists, 5286-U notes…)
 * opened by the first commit's actions from a form of the program, against the stand-in: each
 * shows the rows put in for it.
 */
class ModuleFormsTest extends FxTest {

    private static final String ACC = "40702810900000009001";

    @BeforeEach void rows() throws Exception {
        clear();
        update("INSERT INTO CUS (ICUSNUM, CCUSNAME, CCUSNUMNAL) VALUES (990001, 'ООО ТЕСТ-МОДУЛЬ', '7700000001')");
        update("INSERT INTO XACC (IDSMR, CACCACC, CACCCUR, IACCBS2, CACCAP, CACCPRIZN, IACCCUS, CACCNAME, DACCOPEN) VALUES "
                + "('1', ?, 'RUR', 40702, 'П', 'О', 990001, 'Расчётный счёт ТЕСТ-МОДУЛЬ', DATE '2024-01-10')", ACC);
        update("INSERT INTO CUS_ATR (IATR, CNAME) VALUES (990001, 'Признак ТЕСТ-МОДУЛЬ')");
        update("INSERT INTO CUS_ATR_VAL (ICUSNUM, IATR, CVALUE) VALUES (990001, 990001, 'значение ТЕСТ-МОДУЛЬ')");
        update("INSERT INTO TRN (ITRNNUM, ITRNANUM, IDSMR, DTRNTRAN, ITRNDOCNUM, CTRNACCD, CTRNCUR, CTRNACCC, CTRNCURC, MTRNSUM, CTRNOWNA, CTRNPURP) VALUES "
                + "(990001, 0, '1', DATE '2024-03-01', 17, ?, 'RUR', '30102810000000000001', 'RUR', 1500, 'ООО ТЕСТ-МОДУЛЬ', 'Оплата ТЕСТ-МОДУЛЬ')", ACC);
        update("INSERT INTO EC_EXTREMIST (ID, CLIST, CNAME, CNOTE) VALUES (990001, 'EXTREMIST', 'Иванов ТЕСТ-МОДУЛЬ', NULL)");
        update("INSERT INTO EC_PEP (ID, CLIST, CNAME, CPOSITION) VALUES (990001, 'PEP', 'Петров ТЕСТ-МОДУЛЬ', 'министр')");
        update("INSERT INTO SG_SIGN (ITRNNUM, ITRNANUM, CUSER, DSIGN, CDIGEST) VALUES (990001, 0, 'ТЕСТ-МОДУЛЬ', DATE '2024-03-01', 'не тот отпечаток')");
        update("INSERT INTO UF_MAIL (ID, IDSMR, CEDTYPE, CMAILTYPE, IEDNO, DEDDATE, IEDAUTHOR, XMLBODY) VALUES "
                + "(990001, '1', 'ED243', 'O', 17, DATE '2024-03-01', '4525000000', '<ED243 EDNo=\"17\"><Note>ТЕСТ-МОДУЛЬ</Note></ED243>')");
        update("INSERT INTO MRK_ID2 (IDMarker, IDRow, IDARow) VALUES (990001, 990001, 0)");
        update("INSERT INTO PCOM5286Y_INFO (CACCACC, CACCCUR, DDATE, CCODE, CINFO) VALUES (?, 'RUR', DATE '2024-02-01', '01', 'Сведения ТЕСТ-МОДУЛЬ'), "
                + "(?, 'RUR', DATE '2024-05-01', '02', 'Позже ТЕСТ-МОДУЛЬ')", ACC, ACC);
    }

    @AfterEach void clear() throws Exception {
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
        return fx(() -> (AbstractBaseController<?>) ((BorderPane) w.getScene().getRoot()).getCenter().getProperties().get(JInvFXFormController.class));
    }

    /** Runs what opens a form and returns the new window; an error the user would be shown fails the test. */
    private static Window opens(String what, Runnable r) throws Exception {
        List<Window> before = fx(() -> new ArrayList<>(Window.getWindows()));
        later(r);
        Window w = await(what, () -> Window.getWindows().stream().filter(x -> !before.contains(x) && x.isShowing() && x.getScene() != null)
                .findFirst().orElse(null));
        DialogPane d = fx(() -> w.getScene().getRoot() instanceof DialogPane ? (DialogPane) w.getScene().getRoot() : null);
        if (d != null && d.getStyleClass().contains("error"))
            fail(what + ": " + d.getHeaderText() + " " + d.getContentText());
        return w;
    }

    /** Everything the window shows: its tables' rows by their getters, its fields' texts. */
    private static List<String> shown(Window w) {
        List<String> l = new ArrayList<>();
        for (Node n : w.getScene().getRoot().lookupAll("*")) {
            if (n instanceof TextInputControl)
                l.add(((TextInputControl) n).getText());
            if (n instanceof TableView)
                for (Object row : ((TableView<?>) n).getItems())
                    for (Method m : row.getClass().getMethods())
                        if (m.getParameterCount() == 0 && (m.getName().startsWith("get") || m.getName().startsWith("is")) && m.getDeclaringClass() != Object.class)
                            try {
                                l.add(Objects.toString(m.invoke(row), ""));
                            } catch (ReflectiveOperationException | RuntimeException ex) {
                                // a getter that needs more than the row is not shown
                            }
        }
        return l;
    }

    /** Waits until the window shows each text, and none of those it must not. */
    private static void shows(Window w, List<String> texts, List<String> not) throws Exception {
        for (String t : texts)
            await(t, () -> shown(w).stream().anyMatch(s -> s != null && s.contains(t)));
        for (String t : not)
            if (fx(() -> shown(w).stream().anyMatch(s -> s != null && s.contains(t))))
                fail("shows " + t);
    }

    private static void run(ActionBiComp<?, ?> action, AbstractBaseController<?> ctx) {
        action.setActionContext(ctx);
        action.handle();
    }

    @Test void theAccountFormsShowTheAccountItsNotesAndStatement() throws Exception {
        AbstractBaseController<?> ctx = context();

        Window card = opens("account card", () -> run(new ActionAccCard(p -> {
            p.setAcc(ACC);
            p.setCur("RUR");
            p.setIDSmr("1");
        }), ctx));
        shows(card, List.of(ACC, "Расчётный счёт ТЕСТ-МОДУЛЬ", "ООО ТЕСТ-МОДУЛЬ"), List.of());

        Window list = opens("accounts", () -> run(new ActionAccView(p -> p.setWhere(String.format("cAccAcc='%s' AND cAccCur='%s' AND IDSmr='%s'", ACC, "RUR", "1"))), ctx));
        shows(list, List.of(ACC, "Расчётный счёт ТЕСТ-МОДУЛЬ"), List.of());

        Window grp = opens("group of accounts", () -> {
            ActionAccGrp act = new ActionAccGrp();
            act.setActionContext(ctx);
            act.getActionObject().setWhereTitle("Счета клиента");
            act.getActionObject().setWhere("iAccCus=990001");
            act.handle();
        });
        shows(grp, List.of(ACC), List.of());

        Window gab = opens("statement", () -> run(new ActionAccTransactionList(p -> {
            p.setAcc(ACC);
            p.setCur("RUR");
            p.setIDSmr("1");
            p.setDate1(LocalDate.of(2024, 3, 1));
            p.setDate2(LocalDate.of(2024, 3, 2));
        }), ctx));
        shows(gab, List.of("Оплата ТЕСТ-МОДУЛЬ"), List.of());

        PPCom5286YInfo info = new PPCom5286YInfo();
        info.setAccountId(new AccountId(ACC, "RUR", "1"));
        info.setPosDate(LocalDate.of(2024, 3, 1));
        Window notes = opens("5286-U notes", () -> ViewPCom5286YInfoController.doModal(ctx.getTaskContext(), ctx.getViewContext(), info));
        shows(notes, List.of("Сведения ТЕСТ-МОДУЛЬ"), List.of("Позже ТЕСТ-МОДУЛЬ"));
    }

    @Test void theCustomerFormsShowTheCustomerItsAttributesAndTheLists() throws Exception {
        AbstractBaseController<?> ctx = context();

        Window cus = opens("customers", () -> run(new ActionCusList(p -> p.setWhere("iCusNum = 990001")), ctx));
        shows(cus, List.of("ООО ТЕСТ-МОДУЛЬ"), List.of());

        Window atr = opens("customer's attributes", () -> run(new ActionCusAttrVal(p -> p.setCusNum(990001L)), ctx));
        shows(atr, List.of("значение ТЕСТ-МОДУЛЬ"), List.of());

        Window extr = opens("extremists", () -> run(new ActionShowExtremistList(p -> {
            p.setExtremistBase(ExtremistBaseEnum.EXTREMIST);
            p.setFilterString("Иванов");
        }), ctx));
        shows(extr, List.of("Иванов ТЕСТ-МОДУЛЬ"), List.of("Петров ТЕСТ-МОДУЛЬ"));

        Window pep = opens("public officials", () -> run(new ActionShowExtremistList(p -> {
            p.setExtremistBase(ExtremistBaseEnum.PEP);
            p.setFilterString("");
        }), ctx));
        shows(pep, List.of("Петров ТЕСТ-МОДУЛЬ"), List.of("Иванов ТЕСТ-МОДУЛЬ"));
    }

    @Test void theTransactionFormsShowItsSignaturesSummaryAndMailAndMakeItsInvoice() throws Exception {
        AbstractBaseController<?> ctx = context();

        Window sign = opens("signatures", () -> run(new ActionCheckSignTrn(p -> p.setTrnId(new TrnId(990001, 0))), ctx));
        shows(sign, List.of("ТЕСТ-МОДУЛЬ", "Документ изменен после подписания"), List.of("Подпись верна"));

        Window sum = opens("summary", () -> run(new ActionShowSummary(m -> {
            ActionShowSummary.putTrnFields(m);
            m.put(ActionShowSummary.WHERE_CLAUSE, "iTrnNum = 990001");
        }), ctx));
        shows(sum, List.of("RUR", "1500"), List.of());

        Window mail = opens("mail", () -> {
            ActionShowUfMail act = new ActionShowUfMail();
            act.setActionContext(ctx);
            act.getActionObject().setID(990001L);
            act.handle();
        });
        shows(mail, List.of("ED243", "<Note>ТЕСТ-МОДУЛЬ</Note>"), List.of());

        Window done = opens("invoices made", () -> run(new ActionMakeBfak(p -> {
            p.setIMRKID(990001L);
            p.setORDERBY("ITRNNUM, ITRNANUM");
        }), ctx));
        assertEquals("Сформировано счетов-фактур: 1", fx(() -> ((DialogPane) done.getScene().getRoot()).getContentText()));
        assertEquals(List.of(List.of(ACC, "Оплата ТЕСТ-МОДУЛЬ")), query("SELECT CACC, CPURP FROM BFAK WHERE ITRNNUM = 990001 AND ITRNANUM = 0"));
    }
}
