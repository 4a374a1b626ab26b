package ru.dorrara.fx.form.lov;

import ru.dorrara.dataset.ParametersByIndex;
import ru.dorrara.dataset.SQLDataSet;
import ru.dorrara.dataset.XXIDataSet;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.app.BaseApp;
import ru.dorrara.tc.TaskContext;

/**
 * A choice list of the rows of an entity class: its value is a property of the row chosen (the
 * value column), the rows offered are those its choice filter finds.
 */
public abstract class AbstractEntityLovBase<T, K> implements ILov<K> {

    private final Class<T> entityClass;
    private final String valueColumnName;
    private TaskContext taskContext;
    private String choiceFilter;
    private String choiceOrderBy;
    private ParametersByIndex parameters = i -> null;
    private T entityValue;

    /** A list whose value is the row's {@code @Id} property. */
    protected AbstractEntityLovBase(Class<T> entityClass) {
        this(entityClass, EntitySelectBuilder.properties(entityClass).values().stream()
                .filter(EntitySelectBuilder.Property::isId).findFirst().orElseThrow().getName());
    }

    protected AbstractEntityLovBase(Class<T> entityClass, String valueColumnName) {
        this.entityClass = entityClass;
        this.valueColumnName = valueColumnName;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public String getValueColumnName() {
        return valueColumnName;
    }

    /** The session the list reads in: its own, else the program's common one. */
    public TaskContext getTaskContext() {
        return taskContext != null ? taskContext : BaseApp.APP().getCommonTaskContext();
    }

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * The condition the rows offered meet, its {@code ?}s bound from the parameters;
     * {@code restrict}: as {@link SQLDataSet#setFilter}.
     */
    public void setChoiceFilter(String choiceFilter, boolean restrict) {
        this.choiceFilter = choiceFilter;
    }

    public String getChoiceFilter() {
        return choiceFilter;
    }

    public void setChoiceOrderBy(String choiceOrderBy) {
        this.choiceOrderBy = choiceOrderBy;
    }

    public String getChoiceOrderBy() {
        return choiceOrderBy;
    }

    public void setParameters(ParametersByIndex parameters) {
        this.parameters = parameters;
    }

    public ParametersByIndex getParameters() {
        return parameters;
    }

    /** A data set of the rows the choice filter finds, with its parameters bound. */
    public SQLDataSet<T> createDataSet() {
        XXIDataSet<T> ds = new XXIDataSet<>(getTaskContext(), entityClass);
        ds.setFilter(choiceFilter, true, true);
        ds.setOrderBy(choiceOrderBy);
        for (int i = 0; i < parameterCount(choiceFilter); i++)
            ds.setParameter(i, parameters.getParameter(i));
        return ds;
    }

    /**
     * Keeps the rows of a choice list's data set that meet the choice filter and whose value
     * column starts with the text (all of them for no text); the filter's own parameters stay.
     */
    public static void filterByValue(SQLDataSet<?> ds, String choiceFilter, String valueColumnName, String text) {
        int n = parameterCount(choiceFilter);
        while (ds.getParameters().size() > n)
            ds.getParameters().remove(n);
        if (text == null || text.isEmpty()) {
            ds.setFilter(choiceFilter, true, false);
        } else {
            ds.setFilter((choiceFilter == null ? "" : "(" + choiceFilter + ") AND ") + valueColumnName + " LIKE ?", true, false);
            ds.setParameter(n, text + "%");
        }
    }

    /** How many {@code ?}s a condition binds. */
    private static int parameterCount(String filter) {
        return filter == null ? 0 : (int) filter.chars().filter(c -> c == '?').count();
    }

    public T getEntityValue() {
        return entityValue;
    }

    public void setEntityValue(T entityValue) {
        this.entityValue = entityValue;
    }

    @SuppressWarnings("unchecked")
    @Override public K getValue() {
        return entityValue == null ? null
                : (K) EntitySelectBuilder.properties(entityClass).get(valueColumnName.toUpperCase()).get(entityValue);
    }
}
