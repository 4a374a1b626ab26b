/*
 * Edits a PDnvSrList record with only the inherited generic form behaviour.
 */
package ru.dorrara.fxpdoc.sendrest;

import ru.dorrara.fx.form.JInvFXFormController;

public class EditDnvSrListController extends JInvFXFormController<PDnvSrList>
{
}
