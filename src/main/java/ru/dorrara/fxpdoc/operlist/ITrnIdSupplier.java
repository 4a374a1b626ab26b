package ru.dorrara.fxpdoc.operlist;

import ru.dorrara.bicomp.util.TrnId;

/**
 * <p>Для получения ключа таблицы OPER проводок.</p>
 *
 */
public interface ITrnIdSupplier {

    /**
     * Получение ключа
     */
    TrnId getTrnId();
}
