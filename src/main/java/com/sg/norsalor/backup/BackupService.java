/*
 * Runs a backup on the IntentService worker thread each time the service is started; the intent's
 * contents are ignored, and backup errors are printed rather than passed on.
 */
package com.sg.norsalor.backup;

import android.app.IntentService;
import android.content.Intent;

import backup.BackupUtils;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.common.encryption.CryptoException;

public class BackupService extends IntentService {

	public BackupService() {
		super("BackupService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			BackupUtils.createBackup(getApplicationContext(), true);
		} catch (BusinessException e) {
			e.printStackTrace();
		} catch (CryptoException e) {
			e.printStackTrace();
		}
	}

}
