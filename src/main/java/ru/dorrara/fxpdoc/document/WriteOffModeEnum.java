package ru.dorrara.fxpdoc.document;

/**
 * ENUM режима списания средств Документа.
 */
public enum WriteOffModeEnum
{
    /**
     * Constant names form the bundle keys HEADER.<mode> and HEADER_SINGLE.<mode>.
     */
    CANCEL   // отмена
    ,BACK    // отзыв
    ,WRITEOFF// получить списание
    ,ACCEPT  // авизовать
}
