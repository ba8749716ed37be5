package com.torneto.service.service.authority;

/**
 * 界面元素的展示权限，由AuthorityMatcher按条件匹配结果生成
 */
public class PresentAuthority {
	private boolean visible;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
