/*
 * Builds parameter sets from a payment entity and its registration options, runs a named procedure
 * through ParamMap.exec, and turns the returned parameters into result objects or a loaded
 * PPlatEntity. Three IDOC/PDOC methods and the card method put the entity, its client, its
 * correspondent, department info, transaction attributes and category numbers, plus
 * option-specific values. They then read ok, id, place and ErrorMsg back. The control method sends
 * a similar set without options and may read a marker id. Four loaders send only an id, fill a new
 * PPlatEntity from the outputs, and route payer and recipient by whether the entity type is
 * interbank.
 */
package ru.dorrara.fxpdoc.int_r_i;

import ru.dorrara.bicomp.control.fxcglistpane.Pcg;
import ru.dorrara.bicomp.pojo.ts.ICatNum;
import ru.dorrara.bicomp.pojo.ts.ITrnAttr;
import ru.dorrara.bicomp.pojo.ts.ITrnId;
import ru.dorrara.bicomp.pojo.ts.PTrnId;
import ru.dorrara.bicomp.table.PTrnAttr;
import ru.dorrara.bicomp.util.ParamMap;
import ru.dorrara.fxpdoc.control.PDeptInfo;
import ru.dorrara.fxpdoc.control.PExternCorrespondent;
import ru.dorrara.fxpdoc.control.PInternCorrespondent;
import ru.dorrara.fxpdoc.ido.RegisterPlaceEnum;
import ru.dorrara.fxpdoc.util.PDocUtl;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.U;

public class PlatHelper {

        
    /**
     * Sends the entity, its client under the name "Client" and its correspondent under "Corr",
     * along with write-off, pay category, sequence, callback and document id taken from opt. It
     * then builds the result from the ok, id, place and ErrorMsg outputs.
     */
    public static PPlatRegisterResult invokeIDOC_REG$RegisterR2(TaskContext tc, PPlatEntity entity, PRegOptionsIDocReg opt) throws Exception {
        ParamMap pm = new ParamMap();

        pm.putPojo(entity);
        pm.putPojo(entity.getClient(),       "Client");
        pm.putPojo(entity.getCorrespondent(),"Corr");
        PInternCorrespondent cre = entity.getCredit();
        
        // Corr$Cur carries the credit correspondent's currency only for an interbank type that has
        // a credit set; in every other case the value put is null.
        pm.put("Corr$Cur", PDocUtl.isInterBank(entity.getTYPE()) && cre != null  ? cre.getCur() : null);
        pm.put("WriteOffSum",       opt.getWriteOffSum());
        pm.put("PayCategory",       opt.getPayCategory());
        pm.put("DeptInfo",          entity.getDeptInfo());
        pm.put("CardHistor",        entity.getCardHistor());
        
        pm.put("TabTrnAttr",        ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum",         ICatNum.toTabCatNum(entity.getCatGrp()));
        
        // RegSeq is the digit 2 followed by the sequence's string form via %s, so a sequence that
        // prints as ABC gives "2ABC" and a null sequence gives "2null".
        pm.put("RegSeq",            String.format("2%s", opt.getRegSequence()));
        // The flag is sent as the text Y or N rather than as a boolean.
        pm.put("IgnoreRB",          opt.isIgnoreRB() ? "Y" : "N");
        pm.put("CallBack",          opt.getCallBack());
        pm.put("ID_Doc",            ITrnId.toTrnId(opt.getId()));
        
        // Any exception from exec propagates to the caller through the declared throws Exception;
        // outputs are read from the same pm only after exec returns.
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "IDOC_REG$RegisterR2");
        

        // The id output is cast to ITrnId and place to RegisterPlaceEnum, so an output of another
        // type throws ClassCastException here.
        PPlatRegisterResult res = new PPlatRegisterResult(pm.getString("ok"), 
                                                          (ITrnId)pm.getParam("id"), 
                                                          (RegisterPlaceEnum)pm.get("place", RegisterPlaceEnum.class), 
                                                          pm.getString("ErrorMsg"));
        res.RegPrintOption = pm.getString("RegPrintOption");
        // RegPrint108XXX is true only when the output equals 1; 0 or any other number gives false.
        res.RegPrint108XXX = pm.getIntValue("RegPrint108XXX") == 1;    
        return res;
    }


    /**
     * Sends the same parameter set as invokeIDOC_REG$RegisterR2 and reads the same outputs; only
     * the procedure name differs. A parameter added to one method is not sent by the other unless
     * it is added there too.
     */
    public static PPlatRegisterResult invokeIDOC_REG$UpdateDocR2(TaskContext tc, PPlatEntity entity, PRegOptionsIDocReg opt) throws Exception {
        ParamMap pm = new ParamMap();
        
        pm.putPojo(entity);
        pm.putPojo(entity.getClient(),"Client");
        pm.putPojo(entity.getCorrespondent(),"Corr");
        PInternCorrespondent cre = entity.getCredit();
        
        pm.put("Corr$Cur", PDocUtl.isInterBank(entity.getTYPE()) && cre != null  ? cre.getCur() : null);
        pm.put("WriteOffSum",       opt.getWriteOffSum());
        pm.put("PayCategory",       opt.getPayCategory());
        pm.put("DeptInfo",          entity.getDeptInfo());
        pm.put("CardHistor",        entity.getCardHistor());
        
        pm.put("TabTrnAttr",        ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum",         ICatNum.toTabCatNum(entity.getCatGrp()));
        
        pm.put("RegSeq",            String.format("2%s", opt.getRegSequence()));
        pm.put("IgnoreRB",          opt.isIgnoreRB() ? "Y" : "N");
        pm.put("CallBack",          opt.getCallBack());
        pm.put("ID_Doc",            ITrnId.toTrnId(opt.getId()));
        
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "IDOC_REG$UpdateDocR2");
        
        PPlatRegisterResult res = new PPlatRegisterResult(pm.getString("ok"), 
                                                          (ITrnId)pm.getParam("id"), 
                                                          (RegisterPlaceEnum)pm.get("place", RegisterPlaceEnum.class), 
                                                          pm.getString("ErrorMsg"));
        res.RegPrintOption = pm.getString("RegPrintOption");
        res.RegPrint108XXX = pm.getIntValue("RegPrint108XXX") == 1;    
        return res;
    }


    /**
     * Unlike the IDOC methods, this sends no Corr$Cur, write-off, pay category, RegSeq or
     * IgnoreRB, and adds InterBankCreditState from opt; it reads the same outputs.
     */
    public static PPlatRegisterResult invokePDOC_REG$Entry_PDocR2(TaskContext tc, PPlatEntity entity, PRegOptionsPDocReg opt) throws Exception {
        ParamMap pm = new ParamMap();
        
        pm.putPojo(entity);
        pm.putPojo(entity.getClient(),"Client");
        pm.putPojo(entity.getCorrespondent(),"Corr");

        pm.put("DeptInfo",          entity.getDeptInfo());
        pm.put("CardHistor",        entity.getCardHistor());
        
        pm.put("TabTrnAttr",        ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum",         ICatNum.toTabCatNum(entity.getCatGrp()));

        pm.put("InterBankCreditState",opt.getInterBankCreditState());
        
        pm.put("CallBack",          opt.getCallBack());
        pm.put("ID_Doc",            ITrnId.toTrnId(opt.getId()));
        
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "PDOC_REG$Entry_PDocR2");
        
        PPlatRegisterResult res = new PPlatRegisterResult(pm.getString("ok"), 
                                                          (ITrnId)pm.getParam("id"), 
                                                          (RegisterPlaceEnum)pm.get("place", RegisterPlaceEnum.class), 
                                                          pm.getString("ErrorMsg"));
        res.RegPrintOption = pm.getString("RegPrintOption");
        res.RegPrint108XXX = pm.getIntValue("RegPrint108XXX") == 1; 
        return res;
    }


    /**
     * Card registration sends sums, VAT values and an account instead of card history, RegSeq and
     * IgnoreRB. It does not read RegPrint108XXX, so that field is left as the result's constructor
     * leaves it.
     */
    public static PPlatRegisterResult invokeCARD$RegisterR2(TaskContext tc, PPlatEntity entity, PRegOptionsCard opt) throws Exception {
        ParamMap pm = new ParamMap();
        pm.putPojo(entity);
        pm.putPojo(entity.getClient(),"Client");
        pm.putPojo(entity.getCorrespondent(),"Corr");
        PInternCorrespondent cre = entity.getCredit();
        
        pm.put("Corr$Cur", PDocUtl.isInterBank(entity.getTYPE()) && cre != null  ? cre.getCur() : null);
        
        // U.nvl receives opt's value first and the entity's transaction sum second; the currency
        // sum on the next line uses the same pairing.
        pm.put("Sum",               U.nvl(opt.getSum(),    entity.getMTRNSUM()));
        pm.put("SumCur",            U.nvl(opt.getSumCur(), entity.getMTRNSUM_CUR()));

        pm.put("AccReq",            opt.getAcc47423());
        pm.put("VatAcc",            opt.getVatAcc());
        pm.put("VatPerc",           opt.getVatPerc());

        
        pm.put("WriteOffSum",       opt.getWriteOffSum());
        pm.put("PayCategory",       opt.getPayCategory());
        
        // CardState is "2" only when the register sequence is the FILE2 constant, compared by
        // identity; any other value, including null, gives "1".
        pm.put("CardState",         opt.getRegSequence() == RegisterPlaceEnum.FILE2 ? "2" : "1");

        pm.put("DeptInfo",          entity.getDeptInfo());

        pm.put("TabTrnAttr",        ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum",         ICatNum.toTabCatNum(entity.getCatGrp()));

        pm.put("CallBack",          opt.getCallBack());
        pm.put("ID_Doc",            ITrnId.toTrnId(opt.getId()));
        
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "CARD$RegisterR2");
        
        PPlatRegisterResult res = new PPlatRegisterResult(pm.getString("ok"), 
                                                          (ITrnId)pm.getParam("id"), 
                                                          (RegisterPlaceEnum)pm.get("place", RegisterPlaceEnum.class), 
                                                          pm.getString("ErrorMsg"));
        res.RegPrintOption = pm.getString("RegPrintOption");

        return res;
    }

    /**
     * Checks an entity without registration options. Client and correspondent fall back to newly
     * created empty objects, so putPojo always receives an object here, unlike the register
     * methods, which pass them as they are.
     */
    public static PPlatControlResult invokeIDOC_CTRL$Control(TaskContext tc, PPlatEntity entity) throws Exception {
        
        ParamMap pm = new ParamMap();
        pm.putPojo(entity);
        pm.putPojo(entity.getClient()        != null ? entity.getClient()        : new PInternCorrespondent(),"Client");
        pm.putPojo(entity.getCorrespondent() != null ? entity.getCorrespondent() : new PExternCorrespondent(),"Corr");
        PInternCorrespondent cre = entity.getCredit(); 
        
        pm.put("Corr$Cur", PDocUtl.isInterBank(entity.getTYPE()) && cre != null ? cre.getCur() : null);
        pm.put("DeptInfo",    entity.getDeptInfo());
        pm.put("CardHistor",  entity.getCardHistor());
        
        pm.put("TabTrnAttr",  ITrnAttr.toTabTrnAttr(entity.getTrnAttr()));
        pm.put("TabCatNum",   ICatNum.toTabCatNum(entity.getCatGrp()));
        
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "IDOC_CTRL$Control");

        PPlatControlResult res = new PPlatControlResult(pm.getString("ok"), 
                                                        (ITrnId)pm.getParam("id"), 
                                                        (RegisterPlaceEnum)pm.get("place", RegisterPlaceEnum.class), 
                                                         pm.getString("ErrorMsg"));
        // MarkerID is read only when the result reports many documents in a file or in
        // transactions, and both branches read the same output. Otherwise MarkerID stays as the
        // constructor set it.
        if(res.isManyDocsFile())
            res.MarkerID = pm.getLong("MarkerID");
        else if(res.isManyDocsTrn())
            res.MarkerID = pm.getLong("MarkerID");
        return res;
    }

    /**
     * Loads an entity by a numeric id through LoadEntityFromDpDoc. The other three loaders repeat
     * these steps with their own procedure names; the Trn and Trc loaders take a PTrnId instead of
     * a Number.
     */
    public static PPlatEntity loadEntityFromDpDoc(TaskContext tc, Number id) throws Exception {
        PPlatEntity pe = new PPlatEntity();

        ParamMap pm = new ParamMap();
        pm.add("id", id);
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "LoadEntityFromDpDoc");

        // The entity's own fields, TYPE included, are filled first; the interbank checks below
        // read pe.getTYPE(), so they must come after this call.
        pm.getPojo(pe);
        
        // Payer is always read as an internal correspondent; only the setter it goes to depends on
        // the type, with setDebet for interbank and setOurCor otherwise.
        PInternCorrespondent deb = (PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Payer");
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setDebet(deb);
        else pe.setOurCor(deb);
        
        // Recip is read as an internal correspondent for interbank types and as an external one
        // otherwise, so the requested class follows the type just loaded.
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setCredit((PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Recip"));
        else pe.setExtCor((PExternCorrespondent) pm.getPojo(PExternCorrespondent.class, "Recip"));

        // Department info is set only when DeptInfoOk equals 1; for any other value pe keeps what
        // the PPlatEntity constructor gave it.
        if(pm.getIntValue("DeptInfoOk") == 1)
            pe.setDeptInfo((PDeptInfo)pm.getParam("DeptInfo"));
        
        pe.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));
        pe.setCatGrp(pm.getList("CurCatNum", Pcg.class));
        
        return pe;
    }

    /**
     * Same steps as loadEntityFromDpDoc, calling LoadEntityFromBnk instead.
     */
    public static PPlatEntity loadEntityFromBnk(TaskContext tc, Number id) throws Exception {
        PPlatEntity pe = new PPlatEntity();

        ParamMap pm = new ParamMap();
        pm.add("id", id);
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "LoadEntityFromBnk");

        pm.getPojo(pe);
        
        PInternCorrespondent deb = (PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Payer");
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setDebet(deb);
        else pe.setOurCor(deb);
        
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setCredit((PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Recip"));
        else pe.setExtCor((PExternCorrespondent) pm.getPojo(PExternCorrespondent.class, "Recip"));

        if(pm.getIntValue("DeptInfoOk") == 1)
            pe.setDeptInfo((PDeptInfo)pm.getParam("DeptInfo"));
        
        pe.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));
        pe.setCatGrp(pm.getList("CurCatNum", Pcg.class));
        
        return pe;
    }

    /**
     * Same steps as loadEntityFromDpDoc, calling LoadEntityFromTrn with a PTrnId.
     */
    public static PPlatEntity loadEntityFromTrn(TaskContext tc, PTrnId id) throws Exception {
        PPlatEntity pe = new PPlatEntity();

        ParamMap pm = new ParamMap();
        pm.add("id", id);
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "LoadEntityFromTrn");

        pm.getPojo(pe);
        
        PInternCorrespondent deb = (PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Payer");
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setDebet(deb);
        else pe.setOurCor(deb);
        
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setCredit((PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Recip"));
        else pe.setExtCor((PExternCorrespondent) pm.getPojo(PExternCorrespondent.class, "Recip"));

        if(pm.getIntValue("DeptInfoOk") == 1)
            pe.setDeptInfo((PDeptInfo)pm.getParam("DeptInfo"));
        
        pe.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));
        pe.setCatGrp(pm.getList("CurCatNum", Pcg.class));
        
        return pe;
    }

    /**
     * Same steps as loadEntityFromDpDoc, calling LoadEntityFromTrc with a PTrnId.
     */
    public static PPlatEntity loadEntityFromTrc(TaskContext tc, PTrnId id) throws Exception {
        PPlatEntity pe = new PPlatEntity();

        ParamMap pm = new ParamMap();
        pm.add("id", id);
        pm.exec(tc, ParamMap.getPlsqlUrl(PlatHelper.class), "LoadEntityFromTrc");

        pm.getPojo(pe);
        
        PInternCorrespondent deb = (PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Payer");
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setDebet(deb);
        else pe.setOurCor(deb);
        
        if(PDocUtl.isInterBank(pe.getTYPE()))
             pe.setCredit((PInternCorrespondent)pm.getPojo(PInternCorrespondent.class, "Recip"));
        else pe.setExtCor((PExternCorrespondent) pm.getPojo(PExternCorrespondent.class, "Recip"));

        if(pm.getIntValue("DeptInfoOk") == 1)
            pe.setDeptInfo((PDeptInfo)pm.getParam("DeptInfo"));
        
        pe.setTrnAttr(pm.getList("CurTrnAttr", PTrnAttr.class));
        pe.setCatGrp(pm.getList("CurCatNum", Pcg.class));
        
        return pe;
    }

}
