/*
 * Pairs one SQL statement with its ? bind values for DBOperater.batchExecQueryWithArgs, where null
 * params means no bindings.
 */
package cn.net.torsalix.android.common;

/**
 * 批量执行的一条带参数SQL
 */
public class BatchSqlBean {
	private String sql;
	private Object[] params;

	public BatchSqlBean(String sql, Object[] params) {
		this.sql = sql;
		this.params = params;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParams() {
		return params;
	}
}
