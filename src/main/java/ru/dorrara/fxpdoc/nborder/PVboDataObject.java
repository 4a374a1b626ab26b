/*
 * Carries the settings that PVboMain puts on an ActionEditNbOrder's action object before calling
 * handle(): the stage, two flags, an entity-creation callback, a registration relay and
 * registration options. The getters for the stage and both flags pass their field and a fallback
 * (INSERT, false or true) to U.nvl. The callbacks and options are returned exactly as stored, so
 * they may be null.
 */
package ru.dorrara.fxpdoc.nborder;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;

import ru.dorrara.bicomp.util.RelayRunner;
import ru.dorrara.fxpdoc.ido.PRegOptions;
import ru.dorrara.fxpdoc.ido.RegisterStageEnum;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.U;

/**
 * Параметры диалогового окна регистрации документов ВБО
 */
public class PVboDataObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private RegisterStageEnum Stage;
	
	private Boolean AllowChangeIdSmr;
	
	private ICreateEntityObject onCreateEntityObject;
	
	private Boolean ExitFormAfterRegister;
	
	/**
	 * PVboMain's post-control entry sets this to a new PostControl, while its registration entry
	 * leaves it unset.
	 */
	private RelayRunner<EditVboController> onRegisterEntityObject;
	private PRegOptions options;


	/**
	 * Стадия процесса
	 *
	 * @return стадия процесса, по умолчанию - вставка
	 */
	@Id
	@Column(name = "Stage")
	public RegisterStageEnum getStage() {
		return U.nvl(Stage, RegisterStageEnum.INSERT);
	}

	@Column(name = "AllowChangeIdSmr")
	public Boolean isAllowChangeIdSmr() {
		return U.nvl(AllowChangeIdSmr, false);
	}
	
	@Column(name = "OnCreateEntityObject")
	public ICreateEntityObject getOnCreateEntityObject() {
		return onCreateEntityObject;
	}
	
	@Column(name = "ExitFormAfterRegister")
	public Boolean isExitFormAfterRegister() {
		return U.nvl(ExitFormAfterRegister, true);
	}
	
	@Column(name = "OnRegisterEntityObject")
	public RelayRunner<EditVboController> getOnRegisterEntityObject() {
		return onRegisterEntityObject;
	}
	
	@Column(name = "RegOptions")
	public PRegOptions getRegOptions() {
		return options;
	}
	public void setRegOptions(PRegOptions options) {
		this.options = options;
	}

	public void setStage(RegisterStageEnum val) {
		this.Stage = val;
	}

	public void setAllowChangeIdSmr(Boolean val)
	{
		AllowChangeIdSmr = val;
	}
	
	public void setOnCreateEntityObject(ICreateEntityObject val) {
		this.onCreateEntityObject = val;
	}
	
	public void setExitFormAfterRegister(Boolean val) {
		ExitFormAfterRegister = val;
	}
	
	public void setOnRegisterEntityObject(RelayRunner<EditVboController> val) {
		onRegisterEntityObject = val;
	}

	/**
	 * A null argument throws NullPointerException at intValue, and a fractional Number is
	 * truncated to an int before the lookup.
	 */
	public static boolean isOwned(Number bo1) {
		return U.inInt(bo1.intValue(), OWNED_DOC_TYPES);
	}

	/**
	 * Values 46 to 48 are 40 above 6 to 8, the same offset that PVboEntity.convertVboTypeToTrn
	 * removes, so type 46 gives transaction type 6.
	 */
	public static final int OWNED_DOC_TYPES[] =
	{
		6,
		7,
		8,
		46,
		47,
		48
	};
	
	@FunctionalInterface
	public static interface ICreateEntityObject {
		PVboEntity create(TaskContext tc) throws Exception;
	}
	
}
