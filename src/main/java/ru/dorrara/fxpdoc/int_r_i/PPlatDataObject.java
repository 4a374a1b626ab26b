package ru.dorrara.fxpdoc.int_r_i;

import java.io.Serializable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.Column;
import javax.persistence.Id;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.U;

public class PPlatDataObject implements Serializable
{
  private static final long                             serialVersionUID = 1L;

  private RegisterStageEnum                             Stage;
  private Boolean                                       AllowChangeIdSmr;
  private String                                        Title;
  
  /**
   * Callbacks that the edit form supplies. They are kept in a Serializable object, so serializing
   * it also needs serializable callback values.
   */
  private ICreateEntityObject                           onCreateEntityObject;
  private Boolean                                       ExitFormAfterRegister;
  private RelayRunner<EditPlatController>               onRegisterEntityObject;
  private RelayRunner<EditPlatController>               onRegisterEntityObjectToFile;
  private RelayRunner<EditPlatController>               onRegisterEntityObjectToDpDoc;
  
  private String                                        TopWherePredicat;
  
  private PRegOptions                                   options;

  //~ Inner Classes ----------------------------------------------------------------------------------------------------

  @FunctionalInterface
  public static interface ICreateEntityObject
  {
    /**
     * Создать сущность {@link PPlatEntity}
     * @param ctx контекст вызыва, запрос средтвами которого создать {@link PPlatEntity}
     * @return новая сущность {@link PPlatEntity}
     * @throws Exception
     */
    public PPlatEntity create(TaskContext ctx) throws Exception;
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  //~ Getters ----------------------------------------------------------------------------------------------------------
	/**
	 * Стадия редактирвоания данного
	 * @return стадия редактирвоания
	 */
  @Id
  @Column(name = "Stage")
  public RegisterStageEnum                               getStage()
  {
    // A null stage is reported as INSERT, so a new object is in insert mode until setStage is
    // called.
    return U.nvl( Stage, RegisterStageEnum.INSERT );
  }
  /**
   * Разрешается ли менять АРМ
   * @return признак разрешения изменения АРМ
   */
  @Column(name = "AllowChangeIdSmr")
  public Boolean                                 isAllowChangeIdSmr()
  {
    // A null value means the ID may not be changed.
    return U.nvl( AllowChangeIdSmr, Boolean.FALSE );
  }
  /**
   * Заголовок формы редактирвоания данного
   * @return заголовок формы редактирвоания
   */
  @Column(name = "Title")
  public String                                         getTitle()
  {
    return Title;
  }
  
  /**
   * Метод инициализации по умолчанию сущности {@link PPlatEntity}
   * @return {@link #onCreateEntityObject}
   */
  @Column(name = "OnCreateEntityObject")
  public ICreateEntityObject getOnCreateEntityObject()
  {
    return onCreateEntityObject;
  }
  
  /**
   * Нужно ли закрывать форму после успешной регистрация или нет
   */
  @Column(name = "ExitFormAfterRegister")
  public Boolean isExitFormAfterRegister()
  {
    // A null value means the form closes after a successful registration.
    return U.nvl( ExitFormAfterRegister, Boolean.TRUE );
  }
  
  /**
   * Событие, возникающие при регистрации
   */
  @Column(name = "OnRegisterEntityObject")
  public RelayRunner<EditPlatController> getOnRegisterEntityObject()
  {
    return onRegisterEntityObject;
  }
  
  /**
   * Событие, возникающие при регистрации в картотеке
   */
  @Column(name = "OnRegisterEntityObjectToFile")
  public RelayRunner<EditPlatController> getOnRegisterEntityObjectToFile()
  {
    return onRegisterEntityObjectToFile;
  }
  
  /**
   * Событие, возникающие при регистрации в документах dp_dok
   */
  @Column(name = "OnRegisterEntityObjectToDpDoc")
  public RelayRunner<EditPlatController> getOnRegisterEntityObjectToDpDoc()
  {
    return onRegisterEntityObjectToDpDoc;
  }
  
  //~ Setters ----------------------------------------------------------------------------------------------------------
	/**
	 * Стадия редактирвоания данного
	 * @param val стадия редактирвоания
	 */
  public void setStage(RegisterStageEnum val)
  {
    Stage = val;
  }
  /**
   * Заголовок формы редактирвоания данного
   * @param val заголовок формы редактирвоания
   */
  public void setTitle(String val)
  {
    Title = val;
  }
  /**
   * Возможно ли менять СМР
   * @param AllowChangeIdSmr удобное имя = признак {@link #isAllowChangeIdSmr()}
   */
  public void setAllowChangeIdSmr(Boolean AllowChangeIdSmr)
  {
    this.AllowChangeIdSmr = AllowChangeIdSmr;
  }
  
  public void setOnCreateEntityObject(ICreateEntityObject val)
  {
    onCreateEntityObject = val;
  }

  /**
   * Нужно ли закрывать форму после успешной регистрация или нет
   */
  public void setExitFormAfterRegister(Boolean ExitFormAfterRegister)
  {
    this.ExitFormAfterRegister = ExitFormAfterRegister;
  }
  
  public void setOnRegisterEntityObject(RelayRunner<EditPlatController> val)
  {
    onRegisterEntityObject = val;
  }
  
  /**
   * Фильтр по тексту ПП, например SUBSTR(CNALFLAG,''1'')=''1''
   * (по умолчанию - фильтр по собственным типам документов)
   */
  @Column(name = "TopWherePredicat")
  public String getTopWherePredicat()
  {
    // An explicitly set predicate, even an empty string, replaces the default in full.
    if ( TopWherePredicat != null )
    {
      return TopWherePredicat;
    }
    
    // With no predicate set, one is built from OWNED_DOC_TYPES; for types {1, 2, 3} it would be
    // "iTopNum IN (1,2,3)". The result is text that goes into a query condition.
    return String.format( "iTopNum IN (%s)", IntStream.of( OWNED_DOC_TYPES ).mapToObj( Integer::toString ).collect( Collectors.joining( "," ) ) );
  }

  public void setTopWherePredicat(String TopWherePredicat)
  {
    this.TopWherePredicat = TopWherePredicat;
  }
  
  @Column(name = "RegOptions")
  public PRegOptions getRegOptions()
  {
    return options;
  }

  public void setRegOptions(PRegOptions options)
  {
    this.options = options;
  }

  public static boolean isOwned(Number type)
  {
    // Throws NullPointerException on a null type. Fractional values are cut to int before the
    // check, so 2.7 is checked as 2.
    return U.inInt( type.intValue(), PPlatDataObject.OWNED_DOC_TYPES );
  }

  /**
   * The array is public and can be changed, and any change alters both isOwned and the default
   * predicate. The order does not matter for either use.
   */
  public static final int[]                             OWNED_DOC_TYPES   = { 1, 2, 3, 4, 5, 11, 14, 15, 21, 22, 23, 25, 26, 
      24, 41, 42, 43, 44, 50, 53, 52, 55};

  public void setOnRegisterEntityObjectToFile(RelayRunner<EditPlatController> val)
  {
    this.onRegisterEntityObjectToFile = val;
  }
  
  public void setOnRegisterEntityObjectToDpDoc(RelayRunner<EditPlatController> val)
  {
    this.onRegisterEntityObjectToDpDoc = val;
  }
}
