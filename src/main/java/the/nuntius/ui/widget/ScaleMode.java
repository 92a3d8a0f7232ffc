package the.nuntius.ui.widget;

/**
 * 贴边图片显示模式
 */
public enum ScaleMode {
    /** 默认情况, 居中显示 */
	CENTER,
	CENTER_CROP,
	CENTER_INSIDE,
	FIT_CENTER,
	FIT_END,
	FIT_START,
	FIT_XY,
	MATRIX,
	/** 宽度充满控件宽度, 等比缩放, 贴在顶边 */
	MATCH_TOP,
	/** 宽度充满控件宽度, 等比缩放, 贴在底边 */
	MATCH_BOTTOM,
	/** 高度充满控件高度, 等比缩放, 贴在左边 */
	MATCH_LEFT,
	/** 高度充满控件高度, 等比缩放, 贴在右边 */
	MATCH_RIGHT
}
