/*
 * Holds the texts, media, key-handling flags and purchasable items for a custom subscribe screen
 * as a plain Serializable bean with getters and setters. Each SubscribeItem points back to the
 * SubscribeData it belongs to, and setSubscribeItems is where that link is made, so items should
 * reach the data through it. Because the link is a field, serializing one item also serializes its
 * owning data and, through it, the whole item list. No setter validates or converts its value;
 * unset texts read as null, numbers as 0 and flags as false.
 */
package com.cs.bd.subscribe.client.custom;

import java.io.Serializable;
import java.util.List;

/**
 * Function :
 *  订阅数据类，包含了自定义订阅界面所需的所有数据: 订阅标题, 订阅价格配置, 订阅入口配置, 订阅hook界面配置）
 *
 */

public class SubscribeData implements Serializable{

    /**
     * 订阅页面标题
     */
    private String title;
    /**
     * 副标题内容
     */
    private String subTitle;
    /**
     * 订阅页面banner
     */
    private String banner;
    /**
     * 图标描述内容
     */
    private String description;
    /**
     * 更多信息文案
     */
    private String moreText;
    /**
     * 订阅按钮文案
     */
    private String buttonConfirmText;
    /**
     * 是否为本地数据
     */
    boolean isLocalData;

    /**
     * 在线视频链接
     */

    private String videoUrl;
    /**
     * 存储在本地的视频路径
     */
    private String videoFilePath;
    /**
     * 关闭按钮位置
     */
    private int closeButtonPosition;
    /**
     * 默认价格选择
     */
    private int defaultSelectPrice;
    /**
     * 首次展示按钮框位置
     */
    private int defaultButtonEffect;
    /**
     * 是否监听返回键
     */
    private boolean ifHijackReturnKey;
    /**
     * 劫持返回键的次数
     */
    private int hijackReturnKey;
    /**
     * 是否监听home键
     */
    private boolean ifHijackHomeKey;
    /**
     * 用户属性
     */
    private int userProperty;
    /**
     * 订阅项列表
     */
    private List<SubscribeItem> subscribeItems;


    /**
     * Describes one purchasable item; as a static nested class it has no hidden reference to an
     * outer instance, so its owner is known only through mBelong.
     */
    public static class SubscribeItem  implements Serializable{
        /**
         * 付费项文案名称
         */
        private String itemTitle;
        /**
         * 付费项副标题
         */
        private String itemSubTitle;
        /**
         * 角标添加文字
         */
        private String label;
        /**
         * 订阅id
         */
        private String subscribeId;
        /**
         * 机型价格表id
         */
        private int priceId;
        /**
         * 订阅类型
         */
        private String skuType;
        /**
         * 服务类型
         */
        private int serviceType;
        /**
         * 所属 SubscribeData 内部使用
         */
        private SubscribeData mBelong;

        /**
         * 价格id 机型配置id
         * @return
         */
        public int getPriceId() {
            // 0 when never set, since the int field has no other default.
            return priceId;
        }

        public void setPriceId(int priceId) {
            this.priceId = priceId;
        }

        /**
         * 获得付费项文案名
         * @return
         */
        public String getItemTitle() {
            return itemTitle;
        }

        /**
         * 设置付费项文案名
         * @param itemTitle
         */
        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        /**
         * 获取付费项子标题
         * @return
         */
        public String getItemSubTitle() {
            return itemSubTitle;
        }

        /**
         * 设置副标题
         * @param itemSubTitle
         */
        public void setItemSubTitle(String itemSubTitle) {
            this.itemSubTitle = itemSubTitle;
        }

        /**
         * 获取角标文案
         * @return
         */
        public String getLabel() {
            return label;
        }

        /**
         * 设置角标文案
         * @param label
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * 获取计费id
         * @return
         */
        public String getSubscribeId() {
            return subscribeId;
        }

        /**
         * 设置计费id
         * @param subscribeId
         */
        public void setSubscribeId(String subscribeId) {
            // The id is stored as given; nothing checks for null or for the same id on several
            // items.
            this.subscribeId = subscribeId;
        }

        /**
         * Package-private, so outside this package an item's owner can only be set by passing it
         * to setSubscribeItems.
         */
        void setBelong(SubscribeData belong){
            mBelong = belong;
        }

        public SubscribeData getBelong(){
            // Null for items that never went through setSubscribeItems, including items added
            // later to the list returned by getSubscribeItems.
            return mBelong;
        }

        /**
         * 设置订阅类型
         * @param subType
         */
        public void setSkuType(String subType) {
            // The parameter name differs from the field, but the value lands in skuType unchanged.
            this.skuType = subType;
        }

        /**
         * 获取订阅类型
         */
        public String getSkuType() {
            return skuType;
        }

        /**
         * 设置服务类型
         * @param serviceType
         */
        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        /**
         * 获取服务类型
         * @return
         */
        public int getServiceType() {
            return serviceType;
        }

    }


    /**
     * 获取标题
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取副标题
     * @return
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * 设置副标题
     * @param subTitle
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * 获取banner
     * @return
     */
    public String getBanner() {
        return banner;
    }

    /**
     * 设置banner
     * @param banner
     */
    public void setBanner(String banner) {
        this.banner = banner;
    }

    /**
     * 获取描述信息
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置描述信息
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取更多信息
     * @return
     */
    public String getMoreText() {
        return moreText;
    }

    /**
     * 设置更多信息
     * @param moreText
     */
    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    /**
     * 获取订阅按钮文案
     * @return
     */
    public String getButtonConfirmText() {
        return buttonConfirmText;
    }

    /**
     * 设置订阅按钮文案
     * @param buttonConfirmText
     */
    public void setButtonConfirmText(String buttonConfirmText) {
        this.buttonConfirmText = buttonConfirmText;
    }

    /**
     * 关闭按钮位置
     * @return
     */
    public int getCloseButtonPosition() {
        return closeButtonPosition;
    }

    /**
     * 设置关闭按钮位置
     * @param closeButtonPosition
     */
    public void setCloseButtonPosition(int closeButtonPosition) {
        // No range is enforced; any int is kept.
        this.closeButtonPosition = closeButtonPosition;
    }

    /**
     * 首次展示按钮框位置
     * @return
     */
    public int getDefaultButtonEffect() {
        return defaultButtonEffect;
    }

    /**
     * 首次展示按钮框位置
     * @param defaultButtonEffect
     */
    public void setDefaultButtonEffect(int defaultButtonEffect) {
        this.defaultButtonEffect = defaultButtonEffect;
    }

    /**
     * 是否监听返回按钮
     * @return
     */
    public boolean isIfHijackReturnKey() {
        // Only a flag; the number of times is held separately in hijackReturnKey, and nothing here
        // ties the two together.
        return ifHijackReturnKey;
    }

    /**
     * if ifHijack return key
     * @param ifHijackReturnKey
     */
    public void setIfHijackReturnKey(boolean ifHijackReturnKey) {
        this.ifHijackReturnKey = ifHijackReturnKey;
    }

    /**
     * if ifHijack home key
     * @return
     */
    public boolean isIfHijackHomeKey() {
        return ifHijackHomeKey;
    }

    /**
     * set hijack home key
     * @param ifHijackHomeKey
     */
    public void setIfHijackHomeKey(boolean ifHijackHomeKey) {
        this.ifHijackHomeKey = ifHijackHomeKey;
    }

    /**
     * 获取默认选择价格
     * @return
     */
    public int getDefaultSelectPrice() {
        // Stored as given, with no check against the size of the item list.
        return defaultSelectPrice;
    }

    /**
     * 设置默认选择价格
     * @param defaultSelectPrice
     */
    public void setDefaultSelectPrice(int defaultSelectPrice) {
        this.defaultSelectPrice = defaultSelectPrice;
    }

    /**
     * 获取计费列表
     * @return
     */
    public List<SubscribeItem> getSubscribeItems() {
        // Returns the stored list object itself, not a copy, so changes through it alter this
        // data; null until a list is set.
        return subscribeItems;
    }

    /**
     * 是否本地数据
     * @return
     */
    public boolean isLocalData() {

        // Backed by the package-private field isLocalData, which code in this package may also
        // change directly.
        return isLocalData;
    }

    /**
     * 设置本地数据
     * @param localData
     */
    public void setLocalData(boolean localData) {
        isLocalData = localData;
    }

    /**
     * 视频链接
     * @return
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * 设置视频链接
     * @param videoUrl
     */
    public void setVideoUrl(String videoUrl) {
        // The online url and the local path in videoFilePath are independent fields; setting one
        // leaves the other unchanged.
        this.videoUrl = videoUrl;
    }

    /**
     * video file path
     * 本地存储路径
     * @return
     */
    public String getVideoFilePath() {
        return videoFilePath;
    }

    /**
     * 本地存储路径
     * @param videoFilePath
     */
    public void setVideoFilePath(String videoFilePath) {
        // Stored as given; nothing checks that the file exists.
        this.videoFilePath = videoFilePath;
    }

    /**
     * 获取HijackReturnKey
     * @return
     */
    public int getHijackReturnKey() {
        // A count, unlike the boolean from isIfHijackReturnKey; 0 when never set.
        return hijackReturnKey;
    }

    /**
     * 设置HijackReturnKey
     * @param hijackReturnKey
     */
    public void setHijackReturnKey(int hijackReturnKey) {
        this.hijackReturnKey = hijackReturnKey;
    }

    /**
     * 获取用户属性
     * @return
     */
    public int getUserProperty() {
        return userProperty;
    }

    /**
     * 设置用户属性
     * @param property
     */
    public void setUserProperty(int property) {
        this.userProperty = property;
    }

    /**
     * 设置订阅项列表, 并将各订阅项归属到当前数据
     * @param subscribeItems
     */
    public void setSubscribeItems(List<SubscribeItem> subscribeItems) {
        // A null list is stored as null without touching any item, and null entries inside the
        // list are skipped.
        if (subscribeItems != null) {
            for (SubscribeItem i : subscribeItems) {
                if (i != null) {
                    // An item already owned by another SubscribeData is reassigned to this one, so
                    // only the last call decides its owner.
                    i.setBelong(this);
                }
            }
        }
        // The list itself is kept, not copied, so items appended to it later get no owner link.
        this.subscribeItems = subscribeItems;
    }
}
