/*
 * Public-field holder for an organisation's id, name, external flag and status.
 */
package cn.sellavia.app.android.entity;

public class MdlAssociatedOrg {
    public long deptId;
    public String deptName;
    public String externalFlag;
    public String status;
}
