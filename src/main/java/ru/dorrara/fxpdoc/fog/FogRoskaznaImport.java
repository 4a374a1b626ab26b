/*
 * Replaces the contents of a database table with rows imported from a user-chosen Excel or CSV
 * file, inside one transaction and under a progress window. showImport picks the file and builds a
 * callback; the callback opens an audit log entry, obtains an item iterator, empties the target
 * table, batch-inserts the items, then commits or rolls back and records the outcome. For Excel,
 * the sheet count and the type of cell A2 select one of four row layouts, each mapped by its own
 * function into PFogRoskazna; the iterators look one row ahead and close the workbook when the
 * data ends. CSV rows are read as PLDRoskazna after their header is checked.
 */
package ru.dorrara.fxpdoc.fog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.stage.FileChooser;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ru.dorrara.csv.CsvDataReaderBuilder;
import ru.dorrara.csv.CsvException;
import ru.dorrara.csv.ICsvDataReader;
import ru.dorrara.csv.ICsvMetaData;
import ru.dorrara.datacall.BatchBuilder;
import ru.dorrara.datacall.BatchEvent;
import ru.dorrara.datacall.CallException;
import ru.dorrara.datacall.IBatchListener;
import ru.dorrara.datacall.SQLCallBuilder;
import ru.dorrara.fx.app.es.JInvErrorService;
import ru.dorrara.fx.form.Alerts;
import ru.dorrara.fx.form.JInvFileChooser;
import ru.dorrara.fx.form.ViewContext;
import ru.dorrara.fx.form.controls.progress.IProgressInfo;
import ru.dorrara.fx.form.controls.progress.ProgressCallback;
import ru.dorrara.fx.form.controls.progress.ProgressTaskExecutor;
import ru.dorrara.meta.EntityMetadataFactory;
import ru.dorrara.tc.TaskContext;
import ru.dorrara.utils.S;
import ru.dorrara.utils.U;
import ru.dorrara.utils.converter.TypeConverter;

public class FogRoskaznaImport {
	/**
	 * Holds the progress texts, error messages and dialog titles; every key used below is looked
	 * up here, so a missing key throws MissingResourceException at the point of use.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("ru.dorrara.fxpdoc.fog.res.FogRoskaznaImport");

	/**
	 * преобразовывает  строку Excel в PFogRoskazna<br>
	 * версия с 10 колонками
	 */
	private static final Function<Row, PFogRoskazna> mapper10Col = new Function<Row, PFogRoskazna>() {
		@Override
		public PFogRoskazna apply(Row excelRow) {
			// Declared outside the loop so the catch block can report which column was being
			// processed when a cell read failed.
			int i = 0;
			try {
				PFogRoskazna pojo = new PFogRoskazna();
				for (i = 0; i < 10; i++) {
					// Column 2 is never read in this layout.
					if (i == 2) continue;

					Cell cell = excelRow.getCell(i);

					if (i == 0) {
						// An empty or non-numeric first column ends the data: returning null makes
						// the row iterator stop, so a text row below the table terminates the
						// import.
						if (cell == null || CellType.NUMERIC != cell.getCellType()) {
							return null;
						}
					}

					if (cell == null) continue;

					if (i == 0) {
						// The numeric ID is truncated to a whole number, e.g. 17.0 becomes 17.
						Long cellValue = Double.valueOf(cell.getNumericCellValue()).longValue();
						pojo.setID(cellValue);
					} else {
						String cellValue = null;
						// Only string and numeric cells produce text; formula, boolean, blank and
						// error cells leave the value null. Numeric cells are cast to long first,
						// so 4010.0 becomes "4010" rather than "4010.0", and any fraction is
						// dropped.
						if (cell.getCellType() != CellType.STRING) {
							if (cell.getCellType() == CellType.NUMERIC)
								cellValue = Long.valueOf((long) cell.getNumericCellValue()).toString();
						} else
							cellValue = cell.getStringCellValue();

						// Trims only when a value exists; null stays null.
						cellValue = U.callIfNotNull(cellValue, String::trim);

						switch (i) {
							case 1:
								pojo.setCCODE(cellValue);
								break;
							case 3:
								pojo.setCBUDNAME(cellValue);
								break;
							case 4:
								pojo.setCBUDCODE(cellValue);
								break;
							case 5:
								pojo.setCTRSA(cellValue);
								break;
							case 6:
								pojo.setCUTRA(cellValue);
								break;
							case 7:
								// A value longer than 20 characters is stored as null instead; a
								// value of exactly 20 characters is kept.
								pojo.setCACCOUNT(cellValue != null && cellValue.length() > 20 ? null : cellValue);
								break;
							case 8:
								pojo.setCCBRBIC(cellValue);
								break;
							case 9:
								pojo.setCBIC(cellValue);
								break;
						}
					}
				}
				return pojo;
			} catch (Throwable th) {
				// Every failure, including runtime ones from POI, is rethrown with the column
				// index appended, e.g. ": #7" for the account column.
				throw new RuntimeException(resources.getString("ERR_ON_HANDLE_ROW") + ": #" + i, th);
			}
		}
	};
	
	/**
	 * Layout used by the multi-sheet iterator: column 0 only has to be numeric, its value is
	 * ignored and the ID passed in by the caller is stored instead. Columns 2 and 7 are skipped,
	 * and CCBRBIC is not set here, so the SQL update after loading fills it.
	 */
	private static final BiFunction<Row, Long, PFogRoskazna> mapperWithId = new BiFunction<Row, Long, PFogRoskazna>() {
		@Override
		// версия с 8 колонками
		public PFogRoskazna apply(Row excelRow, Long id) {
			int i = 0;
			try {
				PFogRoskazna pojo = new PFogRoskazna();
				for (i = 0; i < 8; i++) {
					if (i == 2) continue;
					if (i == 7) continue;

					Cell cell = excelRow.getCell(i);

					if (i == 0) {
						if (cell == null || CellType.NUMERIC != cell.getCellType()) {
							return null;
						}
					}

					if (cell == null) continue;

					if (i == 0) {
						// The stored ID is the caller's running counter, not the cell value.
						pojo.setID(id);
					} else {
						String cellValue = null;
						if (cell.getCellType() != CellType.STRING) {
							if (cell.getCellType() == CellType.NUMERIC)
								cellValue = Long.valueOf((long) cell.getNumericCellValue()).toString();
						} else
							cellValue = cell.getStringCellValue();

						cellValue = U.callIfNotNull(cellValue, String::trim);

						switch (i) {
							case 1:
								pojo.setCCODE(cellValue);
								break;
							case 3:
								pojo.setCTRSA(cellValue);
								break;
							case 4:
								pojo.setCACCOUNT(cellValue != null && cellValue.length() > 20 ? null : cellValue);
								break;
							case 5:
								pojo.setCBIC(cellValue);
								break;
							case 6:
								pojo.setCUTRA(cellValue);
								break;
						}
					}
				}
				return pojo;
			} catch (Throwable th) {
				throw new RuntimeException(resources.getString("ERR_ON_HANDLE_ROW") + ": #" + i, th);
			}
		}
	};

	/**
	 * преобразовывает  строку Excel в PFogRoskazna<br>
	 * версия с 9 колонками
	 */
	private static final Function<Row, PFogRoskazna> mapper9Col = new Function<Row, PFogRoskazna>() {
		@Override
		public PFogRoskazna apply(Row excelRow) {
			int columnNum = 0;
			try {
				PFogRoskazna pojo = new PFogRoskazna();
				for (columnNum = 0; columnNum < 9; columnNum++) {
					if (columnNum == 2) continue;

					Cell cell = excelRow.getCell(columnNum);

					if (columnNum == 0) {
						if (cell == null || CellType.NUMERIC != cell.getCellType()) {
							return null;
						}
					}

					if (cell == null) continue;

					if (columnNum == 0) {
						Long cellValue = Double.valueOf(cell.getNumericCellValue()).longValue();
						pojo.setID(cellValue);
					} else {
						String cellValue = null;
						if (cell.getCellType() != CellType.STRING) {
							if (cell.getCellType() == CellType.NUMERIC)
								cellValue = Long.valueOf((long) cell.getNumericCellValue()).toString();
						} else
							cellValue = cell.getStringCellValue();

						cellValue = U.callIfNotNull(cellValue, String::trim);

						switch (columnNum) {
							case 1:
								pojo.setCCODE(cellValue);
								break;
							case 3:
							// Columns 3 and 4 both feed CCBRBIC and only non-empty text is taken,
							// so a non-empty column 4 overwrites column 3, while an empty column 4
							// keeps the column 3 value.
							case 4:
								if (!S.isNullOrEmpty(cellValue))
									pojo.setCCBRBIC(cellValue);
								break;
							case 5:
								pojo.setCTRSA(cellValue);
								break;
							case 6:
								pojo.setCACCOUNT(cellValue != null && cellValue.length() > 20 ? null : cellValue);
								break;
							case 7:
								pojo.setCBIC(cellValue);
								break;
							case 8:
								pojo.setCUTRA(cellValue);
								break;
						}
					}
				}
				return pojo;
			} catch (Throwable th) {
				throw new RuntimeException(resources.getString("ERR_ON_HANDLE_ROW") + ": #" + columnNum, th);
			}
		}
	};

	/**
	 * преобразовывает  строку Excel в PFogRoskazna<br>
	 * версия с 8 колонками
	 */
	private static final Function<Row, PFogRoskazna> mapper8Col = new Function<Row, PFogRoskazna>() {
		@Override
		public PFogRoskazna apply(Row excelRow) {
			int columnNum = 0;
			try {
				PFogRoskazna pojo = new PFogRoskazna();
				// There is no numeric check on column 0 here, so this mapper never returns null;
				// the row iterator detects the end of data through a null ID instead.
				for (columnNum = 0; columnNum < 8; columnNum++) {
					if (columnNum == 2) continue;

					Cell cell = excelRow.getCell(columnNum);

					if (cell == null) continue;

					String cellValue = null;
					if (cell.getCellType() != CellType.STRING) {
						if (cell.getCellType() == CellType.NUMERIC)
							cellValue = Long.valueOf((long) cell.getNumericCellValue()).toString();
					} else
						cellValue = cell.getStringCellValue();

					cellValue = U.callIfNotNull(cellValue, String::trim);

					switch (columnNum) {
						case 0:
							// The ID is converted from the cell text, so a numeric 25.0 arrives as
							// "25"; an empty column 0 leaves the ID null, which the row iterator
							// treats as the end of data.
							pojo.setID(TypeConverter.convert(cellValue, Long.class));
							break;
						case 1:
							pojo.setCCODE(cellValue);
							break;
						case 3:
							if (!S.isNullOrEmpty(cellValue))
								pojo.setCCBRBIC(cellValue);
							break;
						case 4:
							pojo.setCTRSA(cellValue);
							break;
						case 5:
							pojo.setCACCOUNT(cellValue != null && cellValue.length() > 20 ? null : cellValue);
							break;
						case 6:
							pojo.setCBIC(cellValue);
							break;
						case 7:
							pojo.setCUTRA(cellValue);
							break;
					}
				}
				return pojo;
			} catch (Throwable th) {
				throw new RuntimeException(resources.getString("ERR_ON_HANDLE_ROW") + ": #" + columnNum, th);
			}
		}
	};

	
	/**
	 * Version 1 always uses the 10-column layout; otherwise the type of cell A2 (row 1, column 0)
	 * decides: text means the 8-column layout with textual IDs, anything else the 9-column layout.
	 */
	private static Function<Row, PFogRoskazna> getMapper(Workbook book, int ver) {
		if (ver == 1) return mapper10Col;
		Sheet sheet = book.getSheetAt(0);
		Cell cell = sheet.getRow(1).getCell(0);
		if (cell.getCellType() == CellType.STRING) return mapper8Col;
		return mapper9Col;
	}

	/**
	 * Iterates rows of the first sheet with one item of lookahead: the first item is mapped at
	 * construction, hasNext only checks it, and next hands it out and maps the following row.
	 */
	private static Iterator<PFogRoskazna> createRowIterator(Workbook book, int ver) {

		Function<Row, PFogRoskazna> mapper = getMapper(book,ver);
		
		Sheet sheet = book.getSheetAt(0);

		Iterator<PFogRoskazna> iter = new Iterator<PFogRoskazna>() {
			// Version 1 data starts at row index 3 (the fourth row); every other version starts at
			// row index 1.
			int rowNum = ver == 1 ? 3: 1;
			private PFogRoskazna currentItem = mapper.apply(sheet.getRow(rowNum));

			@Override
			public boolean hasNext() {
				return currentItem != null;
			}

			@Override
			public PFogRoskazna next() {

				if (!hasNext()) {
					throw new NoSuchElementException();
				}

				PFogRoskazna retItem = currentItem;

				// rowNum is advanced before reading, so the row mapped at construction is not read
				// twice.
				Row row = sheet.getRow(++rowNum);

				currentItem = row == null ? null : mapper.apply(row);

				// A mapped row without an ID also ends the iteration; this is the stop condition
				// for the 8-column mapper.
				if (currentItem != null && currentItem.getID() == null) {
					currentItem = null;
				}

				if (currentItem == null) {
					// The workbook is closed during the call to next that returns the last item.
					close();
				}
				return retItem;
			}

			// Closes the file stream when all rows have been read.
			public void close() {
				try {
					book.close();
				} catch (IOException ignored) {
				}
			}
		};
		return iter;
	}

	/**
	 * Walks all sheets in order, reading each from row index 2 and numbering items with a running
	 * counter that starts at 1. A missing row or a row whose column 0 is not numeric ends the
	 * current sheet and moves to the next; the workbook is closed after the last sheet.
	 */
	private static Iterator<PFogRoskazna> createSheetIterator(Workbook book) {

		Iterator<PFogRoskazna> iter = new Iterator<PFogRoskazna>() {
			private long id = 1;
			private int rowNum = 2;
			private int sheetNum = 0;
			
			private Sheet currentSheet = book.getSheetAt(sheetNum);

			// rowNum is post-incremented, so the first call to next reads row 3.
			private PFogRoskazna currentItem = mapperWithId.apply(currentSheet.getRow(rowNum++), id);
			
			@Override
			public boolean hasNext() {
				return currentItem != null;
			}

			@Override
			public PFogRoskazna next() {

				if (!hasNext()) {
					throw new NoSuchElementException();
				}

				PFogRoskazna retItem = currentItem;

				do {
					Row row = currentSheet.getRow(rowNum++);
	
					// The counter advances for every row read, including the one that ends a
					// sheet, so IDs skip a number at sheet boundaries: rows 2 and 3 of sheet 0 get
					// 1 and 2, the empty row 4 uses 3, and row 2 of sheet 1 gets 4.
					id = id + 1;
	
					currentItem = row == null ? null : mapperWithId.apply(row,id);
	
					if (currentItem == null) {
						// The loop then continues on the new sheet; a sheet whose first data row
						// already ends the data is passed over the same way.
						nextSheet();
						if (currentSheet == null) {
							close();
							return retItem;
						}
					}
				} while (currentItem == null);

				return retItem;
			}

			private void nextSheet() {
				// A null currentSheet is the end signal checked in next.
				currentSheet = null;
				sheetNum++;
				if (sheetNum >= book.getNumberOfSheets()) {
					return;
				}
				// Each new sheet restarts at row 2 but keeps the ID counter.
				rowNum = 2;
				currentSheet = book.getSheetAt(sheetNum);
				
			}

			// Closes the file stream when all rows have been read.
			public void close() {
				try {
					book.close();
				} catch (IOException ignored) {
				}
			}
		};
		return iter;
	}

	
	
	/**
	 * Преобразовывает excel-файл в Iterator<PFogRoskazna>
	 *
	 * @param excelFile excel-файл
	 */
	private static Iterator<PFogRoskazna> createIterator(File excelFile) {

		Workbook workbook;
		// The stream is closed by try-with-resources once POI has read the workbook into memory;
		// the workbook itself stays open until the iterator closes it.
		try (InputStream inStream = new FileInputStream(excelFile)) {
			String fName = excelFile.getName().toLowerCase();
			// The lower-cased extension selects the format: xlsx uses XSSF, xls uses HSSF.
			if (fName.endsWith("xlsx")) {
				workbook = new XSSFWorkbook(inStream);
			} else if (fName.endsWith("xls")) {
				workbook = new HSSFWorkbook(inStream);
			} else {
				throw new IllegalArgumentException(resources.getString("ERR_UNSUP_FILE_FORMAT"));
			}
		} catch (Throwable th) {
			// An unsupported extension and a read error both surface as ERR_OPEN_FILE, with the
			// original exception as the cause.
			throw new RuntimeException(resources.getString("ERR_OPEN_FILE"), th);
		}

		// More than two sheets: per-sheet layout with generated IDs. Exactly one sheet: version 3,
		// whose mapper is chosen from cell A2 and whose reading starts at row 1. Otherwise:
		// version 1, ten columns from row 3.
		final int numberOfSheets = workbook.getNumberOfSheets();
		if (numberOfSheets > 2) {
			return createSheetIterator(workbook);
		} else if (numberOfSheets == 1) {
			return createRowIterator(workbook, 3);
		}
		return createRowIterator(workbook, 1);
	}

	/**
	 * Tries TRUNCATE first; if that throws for any reason the table is emptied with DELETE, which
	 * is committed straight away, so rows removed this way stay removed even when the later load
	 * rolls back.
	 */
	private static void clearTable(final TaskContext tc, String tableName) throws SQLException {
		
		try (Statement st = tc.getConnection().createStatement()){
			try {
				st.execute("truncate table " + tableName);
			} catch (Exception ignored){
				st.execute("delete from " + tableName);
				tc.commit();
			}
		}		
	}
	
	/**
	 * The file is opened and its header checked here, on the calling thread, so a bad header
	 * raises an error before the progress window starts.
	 */
	private static ProgressCallback<Void, Void> csvCallBack(TaskContext tc, File csvFile) throws CsvException, FileNotFoundException, UnsupportedEncodingException {
		// BOMInputStream drops a leading byte order mark, so the first header name compares equal
		// to "TA".
		final Reader reader = new InputStreamReader(new BOMInputStream(new FileInputStream(csvFile)), "UTF-8");
		final ICsvDataReader<PLDRoskazna> csvReader = new CsvDataReaderBuilder()
				.reader(reader)
				.rowClass(PLDRoskazna.class)
				.firstRecordMode(CsvDataReaderBuilder.FirstRecordModeEnum.HEADER)
				.build();
		ICsvMetaData metaData = csvReader.getMetaData();
		// The header must contain every name in csvColumnList; extra columns and any order are
		// accepted. The message receives the path, the expected names and the actual columns.
		if (!metaData.hasColumnNames() || !metaData.getColumns().containsAll(csvColumnList)) {
			throw new IllegalArgumentException(String.format(resources.getString("ERR_BAD_CSV_FILE"), csvFile.getAbsolutePath(), csvColumnList.toString(), String.valueOf(metaData.getColumns())));
		}

		final ProgressCallback<Void, Void> callback = (progressInfo, parameter) -> {
			// One audit log entry is begun per run and ended when this block closes, after the
			// commit or rollback, with the recorded result text.
			try (AULogReg auLogReg = new AULogReg(tc, csvFile.getAbsolutePath())) {
				try {

					progressInfo.updateMessage(resources.getString("MSG_OPEN_AND_LOAD_FILE"));

					// The iterator is obtained before the table is cleared.
					final Iterator<PLDRoskazna> iter = csvReader.data().iterator();

					progressInfo.updateMessage(resources.getString("MSG_DELETE_OLD_DATA"));
					clearTable(tc, EntityMetadataFactory.getEntityMetaData(PLDRoskazna.class).getTableName());

					progressInfo.updateMessage(resources.getString("MSG_LOAD_DATA"));

					new BatchBuilder(tc)
					.valueClass(PLDRoskazna.class)
					.build()
					.addBatchListener(new IBatchListener<PLDRoskazna>() {
						public void batchOperation(BatchEvent<PLDRoskazna> e) {
							if (e.isAfter() && e.getEventType() == BatchEvent.Type.PREPARE_ITEM) {
								// Progress shows each holder name as its item is prepared.
								progressInfo.updateMessage(e.getItem().getTAHOLDER());
							}
						}
					})
					.iterator(iter)
					.execute();

					progressInfo.end(resources.getString("MSG_END_LOAD_DATA"));

					tc.commit();
					auLogReg.resultInfo("success");
				} catch (Throwable th) {
					// On any failure the transaction is rolled back, the error text is recorded
					// for the audit log and the throwable is rethrown to the executor.
					tc.rollback();
					auLogReg.resultInfo(th.getLocalizedMessage());
					throw th;
				}
			} finally {
				// The reader is closed after the audit log entry, whether the load succeeded or
				// not.
				reader.close();
			}

			return null;
		};
		return callback;
	}

	
	/**
	 * Unlike the CSV path, the Excel file is not opened until the task runs.
	 */
	private static ProgressCallback<Void, Void> excelCallBack(TaskContext tc, File excelFile) {
		final ProgressCallback<Void, Void> callback = (progressInfo, parameter) -> {
			try (AULogReg auLogReg = new AULogReg(tc, excelFile.getAbsolutePath())) {
				try {

					progressInfo.updateMessage(resources.getString("MSG_OPEN_AND_LOAD_FILE"));

					// Opening the workbook before clearing means an unreadable or unsupported file
					// fails while the old data is still in place.
					final Iterator<PFogRoskazna> iter = createIterator(excelFile);

					progressInfo.updateMessage(resources.getString("MSG_DELETE_OLD_DATA"));
					String tableName = EntityMetadataFactory.getEntityMetaData(PFogRoskazna.class).getTableName();
					clearTable(tc, tableName);

					progressInfo.updateMessage(resources.getString("MSG_LOAD_DATA"));

					new BatchBuilder(tc)
							.valueClass(PFogRoskazna.class)
							.build()
							.addBatchListener(new IBatchListener<PFogRoskazna>() {
								public void batchOperation(BatchEvent<PFogRoskazna> e) {
									if (e.isAfter() && e.getEventType() == BatchEvent.Type.PREPARE_ITEM) {
										progressInfo.updateMessage(e.getItem().getID().toString());
									}
								}
							})
							.iterator(iter)
							.execute();

					// Fills CCBRBIC only for rows still missing it and having a BIC, taking the
					// FOG_ED807_ACC value whose account equals CTRSA and whose BIC matches; rows
					// with no match stay null. It runs in the same transaction, before the commit.
					progressInfo.updateMessage(resources.getString("MSG_SET_CCBRBIC"));
					try (Statement st = tc.getConnection().createStatement()){
						// наполняем   CCBRBIC по данным из fog_ed807.
						st.execute("UPDATE " + tableName +  " a \n" + 
								"   SET a.CCBRBIC = ( SELECT b.CACCOUNTCBRBIC" + 
								" FROM FOG_ED807_ACC b WHERE b.caccount = a.CTRSA AND b.cbic = a.cbic )\n" + 
								" WHERE a.CCBRBIC IS NULL \n" + 
								"   AND a.cbic IS NOT NULL");
					}
					
					progressInfo.end(resources.getString("MSG_END_LOAD_DATA"));

					tc.commit();
					auLogReg.resultInfo("success");
				} catch (Throwable th) {
					tc.rollback();
					auLogReg.resultInfo(th.getLocalizedMessage());
					throw th;
				}
			}

			return null;
		};
		return callback;
	}

	/**
	 * Lets the user pick an .xlsx, .xls or .csv file, asks for confirmation naming the file, then
	 * runs the matching load callback in a progress window with cancelling disabled. Any error,
	 * including a bad CSV header found while building the callback, goes to JInvErrorService.
	 */
	public static void showImport(ViewContext vc, TaskContext tc) {
		try {
			File excelFile = JInvFileChooser.showOpenDialog(vc.getStage(), null, null, resources.getString("OPEN_FILE_DIALOG_TITLE"), new FileChooser.ExtensionFilter("Excel file, csv file", "*.xlsx", "*.xls", "*.csv"));
			if (excelFile == null) {
				return;
			}

			if (! Alerts.yesNo(vc, null, resources.getString("ALERT_HEADER"), String.format(resources.getString("ALERT_CONTENT"), excelFile.getAbsolutePath()))) {
				return;
			}
			
			// Only a ".csv" suffix selects the CSV path; every other name goes to the Excel path,
			// where names not ending in xls or xlsx are rejected when the task runs.
			boolean useCsv = excelFile.getName().toLowerCase().endsWith(".csv");

			final ProgressCallback<Void, Void> callback = (useCsv ? csvCallBack(tc, excelFile) : excelCallBack(tc, excelFile)); 
			
			final ProgressTaskExecutor<Void, Void> progressTaskExecutor = new ProgressTaskExecutor<>();
			progressTaskExecutor
					.allowCancel(false)
					.stage(vc.getStageOrPrimaryStage(), resources.getString("IMPORT_TITLE"), true)
					.callback(callback)
					.indicator(false)
					.execute();
		} catch (Throwable th) {
			JInvErrorService.handleException(vc, th);
		}
	}

	/**
	 * Column names required in the CSV header; containsAll compares them with equals, so case must
	 * match.
	 */
	private static final List<String> csvColumnList = Arrays.asList("TA", "TSA", "TBIC", "TAOpenDate", "TAHolder", "LSScheme");
	
	
    /**
     * The constructor starts an audit entry through the "beginAULog" call defined in
     * plsql/def_import.xml and keeps the returned id; close ends it through "endAULog" with that
     * id and the recorded result. Used as a try-with-resources resource, so the entry is ended on
     * success and on failure.
     */
    private final static class AULogReg implements AutoCloseable {
        private final TaskContext tc;
        private String resultInfo;
        private Long auActionID;

        public AULogReg(TaskContext tc, String fileName) throws CallException {
            this.tc = tc;
            SQLCallBuilder.NEW(tc)
                    .name("beginAULog")
                    .url(FogRoskaznaImport.class.getResource("plsql/def_import.xml"))
                    .build()
                    .set("fileName", fileName)
                    .valueListener(new BiConsumer<Object, Object>() {
						@Override
						public void accept(Object param, Object value) {
							// Only the auActionID output is captured; the id stays null if the
							// call does not report it.
							if ("auActionID".equals(param.toString())) {
				            	auActionID = TypeConverter.convert(value, Long.class);
			            	} else
			            	if ("order".equals(param.toString())) {
			            	}
			            	
						}})
                    .execute();
        }

        public void resultInfo(String resultInfo) {
            // The last value set wins; if it is never called, close passes null as the info.
            this.resultInfo = resultInfo;
        }

        @Override
        public void close() throws Exception {
            SQLCallBuilder.NEW(tc)
                    .name("endAULog")
                    .url(FogRoskaznaImport.class.getResource("plsql/def_import.xml"))
                    .build()
                    .set("auActionID", auActionID)
                    .set("info", resultInfo)
                    .execute();
        }
    }
	
}
