package com.torneto.service.service.upgrade;

/**
 * 用于客户端升级终端的事件监听,其中
 * <ul>
 * <li>needUpgradeTerm用于监听云服务器是否有新升级包的信息</li>
 * <li>findNewPackage用于监听新升级包开始下载命令的信息</li>
 * <li>upgradeTermResult用于监听升级结果的返回信息</li>
 * </ul>
 */
public interface TermUpgradeListener {

    /**
     * 终端需要升级时会回调此函数
     *
     * @param isForced 是否强制升级
     */
    public void needUpgradeTerm(boolean isForced);

    /**
     * 是否开始下载新升级包
     *
     * @return true表示开始下载新升级包，false表示不开始下载新升级包
     */
    public boolean findNewPackage();

    /**
     * 升级状态回调接口
     */
    public void upgradeTermResult(boolean status, String id);
}
