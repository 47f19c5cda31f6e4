package com.sg.norsalor.ui.dbManager;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.ProcessState;

/** The database console: a select typed after the login shows its header and rows from DSD.db in the grid. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerActivityTest {

    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void selectShowsTheLoginsServerHost() throws Exception {
        LoggedIn.mainMenu(server, "visitor1", "secret");
        DatabaseManagerActivity console = Robolectric.buildActivity(DatabaseManagerActivity.class).setup().get();
        ((TextInputLayout) console.findViewById(R.id.input_sql)).getEditText().setText(
                "select NAME from TBL_DM_REGISTRY_NODE where NAME = 'SERVER_HOST'");
        assertEquals(console.getString(R.string.db_manager_execute), ((TextView) console.findViewById(R.id.button_execute)).getText().toString());
        console.findViewById(R.id.button_execute).performClick();
        RecyclerView grid = console.findViewById(R.id.recylerview_result);
        LoggedIn.waitFor(() -> grid.getAdapter() != null);

        // the row-number column and NAME; the header and one row
        assertEquals(4, grid.getAdapter().getItemCount());
        RecyclerView.Adapter cells = grid.getAdapter();
        RecyclerView.ViewHolder cell = cells.createViewHolder(grid, cells.getItemViewType(3));
        cells.bindViewHolder(cell, 3);
        assertEquals("SERVER_HOST", ((TextView) cell.itemView.findViewById(R.id.textCellLabel)).getText().toString());
    }
}
