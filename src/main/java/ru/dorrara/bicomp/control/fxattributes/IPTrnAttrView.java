package ru.dorrara.bicomp.control.fxattributes;

import ru.dorrara.bicomp.pojo.ts.ITrnAttr;

/**
 * An attribute of a document as the attribute pane shows it: type, name and value.
 */
public interface IPTrnAttrView extends ITrnAttr {
}
