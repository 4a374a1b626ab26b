package ru.dorrara.fxpdoc.util;

/**
 * Implemented by row classes that can describe themselves in a delete confirmation header.
 */
public interface IPojoSimpleDocInfo {

    /**
     * Метод возвращает краткое описание текущего документа.
     * @return краткое описание текущего документа
     */
    String getSimpleDocInfo();
}
