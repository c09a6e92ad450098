/*
 * Checks the SQLite wrapper: the table is created when the database opens, queries take
 * parameters, and a closed or failing database answers null instead of throwing.
 */
package com.garsazo.platform.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import examples.ZdaAgentExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqliteDatabaseTest {

    @Test
    public void createsTheTableOnOpenAndQueriesWithParameters() {
        // The helper creates, fills and queries the table, and returns each row as "id name".
        assertEquals(Arrays.asList("2 Owls", "3 Ravens"), ZdaAgentExample.sqlite("teams.db"));
    }

    @Test
    public void aClosedDatabaseAnswersNullAndOpensOnlyOnce() {
        ZdaAgentExample.start();
        SqliteDatabase db = new SqliteDatabase("plain.db", 1, null);
        // Before open, query and compileStatement give null and close reports false.
        assertNull(db.query("SELECT 1", null));
        assertNull(db.compileStatement("SELECT 1"));
        assertFalse(db.close());

        assertTrue(db.open(false));
        // A second open on an open database returns false.
        assertFalse(db.open(false));
        // A query on a table that does not exist returns null.
        assertNull(db.query("SELECT * FROM missing", null));
        assertTrue(db.close());
    }
}
