package com.torneto.service.database;

/**
 * table_location_address的一行：录像文件路径对应的定位地址
 */
public class AddressEntitiy
{
    private String createTime;
    private String account;
    private String addressPath;
    private String addressContent;

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getAddressPath()
    {
        return addressPath;
    }

    public void setAddressPath(String addressPath)
    {
        this.addressPath = addressPath;
    }

    public String getAddressContent()
    {
        return addressContent;
    }

    public void setAddressContent(String addressContent)
    {
        this.addressContent = addressContent;
    }
}
