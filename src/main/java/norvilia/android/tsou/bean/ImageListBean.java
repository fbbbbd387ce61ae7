package norvilia.android.tsou.bean;

/**
 * 图片列表的一项，News_List，与新闻列表同一种 JSON。
 */
public class ImageListBean extends NewsListBean {
}
