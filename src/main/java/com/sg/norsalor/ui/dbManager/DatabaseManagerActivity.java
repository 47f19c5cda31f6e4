/*
 * Runs a raw SQL statement typed by the user against the app database and shows the result. The
 * execute button trims the input and starts a new QueryTask, which does the work off the main
 * thread. Text starting with "select", in any case, is run as a query and turned into rows of
 * strings. Anything else is executed as a statement in a fresh TransactionManager session.
 * onPostExecute then fills the RecyclerView grid, or shows the error text and a snackbar,
 * switching which of the text view and the grid container is visible.
 */
package com.sg.norsalor.ui.dbManager;

import helpers.DialogHelper;

import app.dratano.list.ThemeManager;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.grid.GridAdapter;

import transaction.TransactionManager;

public class DatabaseManagerActivity extends BaseActivity {
	private TextInputLayout inputLayout;
	private TextView resultText;
	private RecyclerView resultGrid;
	private View resultContainer;
	private Button executeButton;
	private Button clearButton;

	@Override
	public int getTitleRes() {
		return R.string.database_manager;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(ThemeManager.currentTheme().getResource());

		setContentView(R.layout.activity_database_manager);

		inputLayout = (TextInputLayout) findViewById(R.id.input_sql);
		resultText = (TextView) findViewById(R.id.text_result);
		resultContainer = findViewById(R.id.frame_show_result);
		resultGrid = (RecyclerView) findViewById(R.id.recylerview_result);
		executeButton = (Button) findViewById(R.id.button_execute);
		executeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming lets input such as "  select ..." still match the select check in
				// doInBackground.
				String text = inputLayout.getEditText().getText().toString()
						.trim();
				executeQuery(text);
			}
		});
		clearButton = (Button) findViewById(R.id.button_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the screen back to its starting state: text visible, grid hidden, input and
				// result text empty.
				resultText.setVisibility(View.VISIBLE);
				resultContainer.setVisibility(View.GONE);
				inputLayout.getEditText().setText("");
				resultText.setText("");
			}
		});

	}

	private void executeQuery(String query) {
		new QueryTask().execute(query);
	}

	/**
	 * Fields are filled in doInBackground and read in onPostExecute; each click creates a new
	 * task, so they always start fresh.
	 */
	private class QueryTask extends AsyncTask<String, Void, Void> {

		private List<List<String>> rows = new ArrayList<List<String>>();
		private boolean isUpdate = false;
		private boolean result = false;
		private String errorMessage;
		private TransactionManager dbSession;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... params) {
			String query = params[0];

			// Lowercasing sends SELECT and Select down the query path too; any other text,
			// including an empty string, takes the statement path.
			if (query.toLowerCase().startsWith("select"))
				isUpdate = false;
			else
				isUpdate = true;

			dbSession = new TransactionManager();
			if (isUpdate) {
				try {
					// result only becomes true once commit returns without throwing.
					dbSession.reset();
					dbSession.getSession().execSql(query);
					dbSession.commit();
					result = true;
				} catch (DataBaseException e) {
					// On failure the session is still closed out through commitQuietly, and the
					// exception message is kept for display.
					dbSession.commitQuietly();
					errorMessage = e.getMessage();
					result = false;
				} catch (BusinessException e) {
					dbSession.commitQuietly();
					errorMessage = e.getMessage();
					result = false;
				}
				return null;
			}
			Cursor cursor = null;
			try {
				cursor = dbSession.getSession().rawQuery(
						query, null);
				List<String> headerValues = new ArrayList<String>();
				// The blank header cell sits above the row-number column that starts every data
				// row. E.g. columns id,name with two rows give ["", id, name], ["1", ...], ["2",
				// ...].
				headerValues.add("");
				for (String columnName : cursor.getColumnNames())
					headerValues.add(columnName);
				rows.add(headerValues);

				int i = 0;
				while (cursor.moveToNext()) {
					List<String> rowValues = new ArrayList<String>();
					rowValues.add(String.valueOf(++i));
					for (int j = 0; j < cursor.getColumnCount(); j++) {
						// Each cell is turned into text by its SQLite storage type. Floats go
						// through getFloat, so they show at float precision, and blobs appear only
						// as a placeholder.
						switch (cursor.getType(j)) {
						case Cursor.FIELD_TYPE_NULL:
							rowValues.add("NULL");
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							rowValues.add(String.valueOf(cursor.getLong(j)));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							rowValues.add(String.valueOf(cursor.getFloat(j)));
							break;
						case Cursor.FIELD_TYPE_STRING:
							rowValues.add(cursor.getString(j));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							rowValues.add("BLOB");
							break;
						default:
							rowValues.add("UNKNOWN");
							break;
						}
					}
					rows.add(rowValues);
				}
				result = true;
			} catch (Exception e) {
				errorMessage = e.getMessage();
				result = false;
			}
			finally{
				// cursor is still null if rawQuery itself threw.
				if(cursor != null)
					cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			super.onPostExecute(nothing);
			DialogHelper.hideKeyboard(DatabaseManagerActivity.this);
			if (isUpdate) {
				resultText.setVisibility(View.VISIBLE);
				resultContainer.setVisibility(View.GONE);
				if (result == true)
					DialogHelper.showSnackbarLong(DatabaseManagerActivity.this,
							getContentRootView(),
							getString(R.string.query_success));
				else {
					resultText.setText(errorMessage);
					DialogHelper.showSnackbarLong(
							DatabaseManagerActivity.this,
							getContentRootView(),
							getString(R.string.query_failed));
				}
				return;
			}
			if (result) {
				resultText.setVisibility(View.GONE);
				resultContainer.setVisibility(View.VISIBLE);
				GridAdapter adapter = new GridAdapter(
						DatabaseManagerActivity.this, rows);
				// The span count is the header size, which is the column count plus one, so each
				// grid row holds one result row. The header always exists when result is true
				// because it is added before the loop.
				GridLayoutManager layoutManager = new GridLayoutManager(
						DatabaseManagerActivity.this, rows.get(0).size(),
						LinearLayoutManager.VERTICAL, false);
				resultGrid.setLayoutManager(layoutManager);
				resultGrid.setAdapter(adapter);
			} else {
				resultText.setVisibility(View.VISIBLE);
				resultContainer.setVisibility(View.GONE);
				resultText.setText(errorMessage);
			}
		}
	}
}
