/*
 * Serves both requests and answers with one form: isAnswer tests the data object's runtime type
 * and picks the titles, element names and ED type. init resolves the referenced ED once into ref
 * and fills the fields. onOK copies the fields back, requires a code and hands body to
 * UfMailWriter.write, and the write must succeed for the dialog to end with OK.
 */
package ru.dorrara.fxufebs.action;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.w3c.dom.Element;

import ru.dorrara.fx.form.JInvFXFormController;
import ru.dorrara.fx.form.controls.JInvTextArea;
import ru.dorrara.fx.form.controls.JInvTextField;
import ru.dorrara.fxufebs.lov.UfCode$EDDefineRequestCodeLov;
import ru.dorrara.fxufebs.pojo.PUin;
import ru.dorrara.fxufebs.util.PUinStringConverter;
import ru.dorrara.fxufebs.util.UfMailWriter;

/**
 * The dialog of a request for a payment's details (ED243) or of the answer to one (ED244, for a
 * {@link PCreateEd244}): the code and the text; OK makes the ED as an outgoing draft.
 */
public class EditEdRequestController extends JInvFXFormController<PCreateEd243> {

    @FXML private Label REF;
    @FXML private JInvTextField CCODE;
    @FXML private JInvTextArea CTEXT;

    /**
     * The UIN the ED refers to, fixed in init and reused by onOK.
     */
    private PUin ref;

    private boolean isAnswer() {
        return getDataObject() instanceof PCreateEd244;
    }

    @Override
    protected void init() throws Exception {
        PCreateEd243 p = getDataObject();
        setTitle(getBundleString(isAnswer() ? "TITLE.ED244" : "TITLE.ED243"));
        // An answer with a mail id takes the UIN of that mail. Otherwise, including an answer
        // without a mail id, the parameters' own Uin is used.
        ref = isAnswer() && ((PCreateEd244) p).getMailID() != null
                ? UfMailWriter.uinOfMail(getTaskContext(), ((PCreateEd244) p).getMailID()) : p.getUin();
        REF.setText(String.format(getBundleString("REF"), PUinStringConverter.INSTANCE.toString(ref))
                + (p.getTransactionID() == null ? "" : String.format(getBundleString("REF.TRANSACTION"), p.getTransactionID())));
        // Only a request gets the code list of values; an answer's code field gets none here.
        if (!isAnswer()) {
            UfCode$EDDefineRequestCodeLov lov = new UfCode$EDDefineRequestCodeLov();
            lov.setTaskContext(getTaskContext());
            CCODE.setLOV(lov);
        }
        CCODE.setText(p.getCCODE());
        CTEXT.setText(p.getCTEXT());
    }

    @Override
    protected boolean onOK() {
        PCreateEd243 p = getDataObject();
        // Empty text is stored as null, so the code check and the optional attributes below treat
        // it as absent.
        p.setCCODE(CCODE.getText() == null || CCODE.getText().isEmpty() ? null : CCODE.getText());
        p.setCTEXT(CTEXT.getText() == null || CTEXT.getText().isEmpty() ? null : CTEXT.getText());
        if (p.getCCODE() == null) {
            handleException(new IllegalArgumentException(getBundleString("ERROR.CODE")));
            return false;
        }
        try {
            UfMailWriter.write(getTaskContext(), isAnswer() ? "ED244" : "ED243", ref, root -> body(root, p));
            return true;
        } catch (Exception ex) {
            handleException(ex);
            return false;
        }
    }

    private void body(Element root, PCreateEd243 p) {
        // Answer and request use parallel names: EDDefineAnswerInfo, Code and Text versus
        // EDDefineRequestInfo, Code and Text.
        Element info = root.getOwnerDocument().createElementNS(UfMailWriter.NS, isAnswer() ? "EDDefineAnswerInfo" : "EDDefineRequestInfo");
        info.setAttribute(isAnswer() ? "EDDefineAnswerCode" : "EDDefineRequestCode", p.getCCODE());
        // TransactionID is written only when set, as for a document inside a register.
        if (p.getTransactionID() != null)
            info.setAttribute("TransactionID", p.getTransactionID());
        if (p.getCTEXT() != null) {
            Element text = root.getOwnerDocument().createElementNS(UfMailWriter.NS, isAnswer() ? "EDDefineAnswerText" : "EDDefineRequestText");
            text.setTextContent(p.getCTEXT());
            info.appendChild(text);
        }
        root.appendChild(info);
    }
}
