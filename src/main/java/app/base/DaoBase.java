package app.base;

/**
 * Common base for DAOs, which keeps the shared accessor for all database access.
 */
public abstract class DaoBase {

    protected SqliteAccessor database;

    public DaoBase(SqliteAccessor accessor) {
        this.database = accessor;
    }
}
