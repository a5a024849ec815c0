package support;

// 读取选项：languageTag 决定显示文本 m 的区域设置；dateFormat 非空时为日期单元格 m 的格式
public record ReadOptions(String languageTag, String dateFormat) {
}
