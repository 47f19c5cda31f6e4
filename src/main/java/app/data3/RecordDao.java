/*
 * Declares storage access for CodeRef records: read all, update, bulk insert, and a long-to-long
 * id map. Both findAll and getIdMap may return null, so callers must check.
 */
package app.data3;

import app.model2.CodeRef;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface RecordDao {
	@Nullable List<CodeRef> findAll();

	void update(List<CodeRef> object) throws UpdateException;

	void updateList(@NonNull List<CodeRef> object) throws UpdateException;

	void insertAll(@NonNull List<CodeRef> objects) throws CreateException;

	@Nullable
	LongSparseArray<Long> getIdMap();
}
