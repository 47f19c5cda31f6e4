/*
 * Upgrades schema 8 to 9 by adding a non-null IS_CREDIT_PAYMENT column to
 * TBL_DM_PAYMENT_AGREEMENT, then runs the injected spec's post-migration hook.
 */
package app.db.migration

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class PaymentAgreementMigration8To9(
    private val callback: AutoMigrationSpec
) : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `TBL_DM_PAYMENT_AGREEMENT` ADD COLUMN `IS_CREDIT_PAYMENT` INTEGER NOT NULL DEFAULT false")
        callback.onPostMigrate(db)
    }
}
