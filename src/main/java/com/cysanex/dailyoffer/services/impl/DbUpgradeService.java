/*
 * Runs stepwise SQLite schema upgrades in a background IntentService, given the old and new
 * version numbers as intent extras. onHandleIntent passes them to doUpgrade, which waits for the
 * database through the provider. It then finds one private method per version step by its name
 * v<n>ToV<n+1>Upgrade and calls those methods in ascending order, timing each one. The step shown,
 * v1ToV2Upgrade, adds a unique index on products.barcode and then executes the bundled
 * products.sql.mp3 asset one line at a time as SQL, all inside one transaction. It streams the
 * asset in 4096-byte chunks through read, concatenate, submitStatements and extractCarry, holding
 * any unfinished line in a carry buffer between chunks.
 */
package com.cysanex.dailyoffer.services.impl;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrotia.sqlitehelper.factories.DbProviderFactory;
import com.zenrotia.sqlitehelper.services.IDbProvider;
import com.cysanex.dailyoffer.services.IDbRepository;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class DbUpgradeService extends IntentService {

	private static final String SERVICE_NAME = "DB upgrade service";
	
	private static final String TAG = DbUpgradeService.class.getName();
	
	private static final String CREATE_BARCODE_INDEX =
			"CREATE UNIQUE INDEX IF NOT EXISTS barcode_idx ON products(barcode)";

	private final IDbProvider mDbProvider;
	
	/**
	 * Intent extra keys written by DbUpgrader and read by onHandleIntent.
	 */
	public static final String OLDV_KEY = "oldv_key";
	public static final String NEWV_KEY = "newv_key";
	
	public DbUpgradeService() {
		super(SERVICE_NAME);
		
		mDbProvider = DbProviderFactory.create(this, 
				IDbRepository.DB_NAME, IDbRepository.DB_VERSION);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Starting DB upgrade service");
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "Destroying DB upgrade service");
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// -1 is the default when an extra is absent, and the upgrade runs only when both versions
		// were supplied.
		int oldv = intent.getIntExtra(OLDV_KEY, -1);
		int newv = intent.getIntExtra(NEWV_KEY, -1);
		
		if (oldv != -1 && newv != -1) {
			doUpgrade(oldv, newv);
		}
	}

	private void doUpgrade(final int oldv, final int newv) {
		mDbProvider.requestDbSync(new IDbProvider.IDbRequestCallback() {
			@Override
			public void onDbReady(SQLiteDatabase db) {
				try {
					// build up methods upgrade list
					List<Method> upgrades = new LinkedList<Method>();
					
					// Every lookup happens before any step runs, so a missing method throws
					// NoSuchMethodException and nothing is changed. For oldv 1 and newv 3 the list
					// is v1ToV2Upgrade then v2ToV3Upgrade, and oldv >= newv gives an empty list.
					for (int v = oldv; v < newv; ++v) {
						String name = String.format("v%dToV%dUpgrade", v, v + 1);
						
						Method method = DbUpgradeService.this.getClass().getDeclaredMethod(name, SQLiteDatabase.class);
						
						upgrades.add(method);
					}
					
					// invoke upgrade methods
					for (Method upgrade : upgrades) {
						// An exception thrown out of a step ends the loop, so the later steps are
						// skipped; the catch below logs it.
						invoke(upgrade, db);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	private void invoke(Method method, SQLiteDatabase db)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		
		// The step methods are private, so reflection needs setAccessible before invoke.
		method.setAccessible(true);
		
		long start = System.currentTimeMillis();
		
		method.invoke(this, db);
		
		long finish = System.currentTimeMillis();
		
		Log.i(TAG, String.format("DB upgrade %s: %d msecs", method.getName(), finish - start));
	}
	
	/**
	 * Any failure is logged and leaves the transaction unmarked, so endTransaction rolls back the
	 * index and all inserted rows together.
	 */
	private void v1ToV2Upgrade(SQLiteDatabase db) {
		InputStream is = null;
		
		db.beginTransaction();
		
		try {
			ByteBuffer buf = ByteBuffer.allocate(4096);
			ByteBuffer carryBuf = ByteBuffer.allocate(4096);
			
			is = openStream(4096);
			
			// The first chunk is read before the loop so that the do-while test always sees the
			// latest read; a position of 0 means end of stream.
			read(is, buf);
			
			db.execSQL(CREATE_BARCODE_INDEX);
			
			do {
				// With carry "B" and chunk "C;\nD", s is "BC;\nD": "BC;" runs and "D" becomes the
				// new carry.
				String s = concatenate(carryBuf, buf);
				
				submitStatements(db, s);
				
				carryBuf = extractCarry(buf, carryBuf);

				read(is, buf);
			} while (buf.position() != 0);
			
			// A last line with no trailing newline is still in the carry after the stream ends,
			// and it runs here.
			if (carryBuf.position() > 0) {
				String s = new String(carryBuf.array(), 0, carryBuf.position());
				
				db.execSQL(s);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			db.endTransaction();
			
			try {
				is.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	private InputStream openStream(int bufSize) throws IOException {
		Resources resources = getResources();
		AssetManager assets = resources.getAssets();
		
		InputStream is = assets.open("products.sql.mp3");
		return new BufferedInputStream(is, bufSize);
	}
	
	private void read(InputStream is, ByteBuffer buf) throws IOException {
		// Each read overwrites buf from index 0 and position marks how many bytes are valid; end
		// of stream (-1) is stored as 0 so the caller's loop can stop.
		int n = is.read(buf.array(), 0, buf.capacity());
		
		if (n == -1) {
			n = 0;
		}
		
		buf.position(n);
	}
	
	private String concatenate(ByteBuffer carryBuf, ByteBuffer buf) throws IOException {
		// concatenating
		ByteArrayOutputStream bos = 
				new ByteArrayOutputStream(carryBuf.position() + buf.position());
		
		bos.write(carryBuf.array(), 0, carryBuf.position());
		bos.write(buf.array(), 0, buf.position());
		
		// Decodes the bytes with the platform default charset.
		String s = bos.toString();
		
		bos.close();
		
		return s;
	}
	
	private void submitStatements(SQLiteDatabase db, String s) {
		// The limit -1 keeps trailing empty strings, so the last element is always the text after
		// the final newline, which is skipped as incomplete. For "A\nB\n" the chunks are "A", "B"
		// and "", and only A and B run.
		String[] chunks = s.split("\n", -1);
		
		for (int i = 0; i < chunks.length - 1; ++i) {
			db.execSQL(chunks[i]);
		}
	}
	
	/**
	 * Replaces the carry with the bytes after the last newline in buf. A buf without a newline
	 * continues the carried line, so it is appended, in a larger carry buffer where needed.
	 */
	private ByteBuffer extractCarry(ByteBuffer buf, ByteBuffer carryBuf) {
		int pos = -1;
		
		// Scans backwards so that pos lands just past the last newline; for "x\nab" pos is 2 and
		// "ab" becomes the carry.
		for (int i = buf.position() - 1; i >= 0; --i) {
			if (buf.array()[i] == '\n') {
				pos = i + 1;
				
				break;
			}
		}
		
		if (pos != -1) {
			carryBuf.clear();
		} else {
			pos = 0;
			// The new buffer is sized exactly to the old carry plus this chunk: 4000 carried bytes
			// and a 4096-byte chunk give 8096.
			if (carryBuf.remaining() < buf.position()) {
				ByteBuffer larger = ByteBuffer.allocate(carryBuf.position() + buf.position());
				carryBuf = larger.put(carryBuf.array(), 0, carryBuf.position());
			}
		}
		
		carryBuf.put(buf.array(), pos, buf.position() - pos);
		
		return carryBuf;
	}
	
}
