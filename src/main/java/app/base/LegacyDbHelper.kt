package app.base

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.sg.norsalor.refactor.local.AppDatabase

/** Opens Room's "DSD.db" for the raw-SQL DAOs; Room creates and migrates the schema. */
class LegacyDbHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, AppDatabase.VERSION) {

    override fun onConfigure(db: SQLiteDatabase) {
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        const val DATABASE_NAME = "DSD.db"
    }
}
