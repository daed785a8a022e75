package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import com.google.android.gms.maps.model.LatLng;

/**
 * Flags and sizes below are chained: many fields take their value from an earlier field, so
 * changing one flag changes every field that copies it. Fields initialize in textual order. A
 * source must be declared above any field that copies it by simple name, or the class won't
 * compile. Boxed types like Boolean, Integer and Float are not compile-time constants, so callers
 * read them from this class at runtime rather than inlining them.
 */
public class Constants {

    // Set this switch for API depending on Environment
    public final static String GNG_API_URL                                  = "https://www.orderingsupport.example/apiSecure/index.php/api";
    public final static String GNG_API_DEV_URL                              = "https://www.orderingsupport.example/apiSecure/index.php/api_dev";
    public final static String GNG_BIZ_IMAGE_URL                            = "https://www.orderingsupport.example/apiSecure/uploads/businessimages";

    public final static String GNG_FOOD_IMAGE_URL                           = "https://www.orderingsupport.example/apiSecure/uploads/foodimages";
    /**
     * No trailing slash: callers append a path that starts with '/', as ForgotToScanActivity does
     * with "/order/loyalty/in-store".
     */
    public final static String HZN_API_URL                                  = "https://api.platform.example";
    public final static String HZN_STAGING_API_URL                          = "https://api.staging.platform.example";

    // Support email
    public static final String supportEmail                                 = "contact@restaurant.example";
    public static final String supportEmailCC                               = "support@platform.example";
    public static final String supportEmailBCC                              = "";

    // Appended to error messages
    public static final String CONTACT_SUPPORT_PHRASE                       = "If this problem persists, please contact support for assistance.";

    // Business settings
    public static final String BusinessName                                 = "Sample Restaurant"; //  This is the business name
    /**
     * Root of one chain. With false here, hideItemDesc and defaultDelivery are false. Through
     * defaultDelivery, so are hasLoyaltyIcon, hasLoyaltyBgImage, useAddressAsOrderName,
     * showBalTferBtn, showReservationBtn, hasSubBrands, registrationPhoneNumber, hasMobilePay,
     * requiresProfileChg, mapBG, showOnboardingTutorial, showConfirmLocationPrompt, both settings
     * uppercase flags, voucherChangeRewardIconColor, menuTileBasedLayout and the three description
     * uppercase flags.
     */
    public static final Boolean isGNG                                       = false;
    public static final Boolean hideItemDesc                                = isGNG;                  // Set to true to hide the item description in the menu.
    /**
     * Root of a second chain. True here makes aspectFit, hasBgImage, notesEnabled,
     * showNoOptionSetImage, vibrationEnabled, markRequiredOptionSets, forgotToScan, menuCatUpper,
     * menuItemUpper and optionItemUpper true as well.
     */
    public static final Boolean custInfoAsNote                              = true;                     // Set to true to prevent automatic popups for customer information during checkout but have it as a note to the business
    public static final Boolean defaultDelivery                             = isGNG;               // Set to true to default to delivery options otherwise set to false to default to pickup.
    /**
     * Arguments are latitude then longitude, in degrees.
     */
    public static final LatLng defaultLocation                              = new LatLng(27.8865192,-82.331373);    // Default business location
    public static final Integer defaultTip                                  = 0;                        // Default tip

    /**
     * Not final, so it can be reassigned at runtime. showEarn copies its value only once, when the
     * class initializes, so a later change here does not reach showEarn.
     */
    public static Boolean hasLoyalty                                        = true;                     // Set to true to show the loyalty tab.
    public static Boolean showEarn                                          = hasLoyalty;                     // Set to true to enable earning points method - i.e. entering receipt number to claim points.
    public static final Boolean aspectFit                                   = custInfoAsNote;           // Set to true to scale the background images to match device's aspect ratio.
    public static final Boolean hasBgImage                                  = aspectFit;                // Set to true to show a master background image.
    public static final Boolean hasLoyaltyIcon                              = defaultDelivery;          // Set to true to show members the loyalty icon
    public static final Boolean hasLoyaltyBgImage                           = hasLoyaltyIcon;           // Set to true to show the members the loyalty background image.
    public static final Boolean useAddressAsOrderName                       = hasLoyaltyBgImage;        // Set true to use the address in place of the order name
    public static final Boolean notesEnabled                                = hasBgImage;               // Set true to enable special instructions buttons
    public static final Integer notesCharLength                             = 44;                       // Limit the number of characters in special instructions
    public static final Boolean showNoOptionSetImage                        = notesEnabled;             // Set true to enable 'no options' on the menu option screen
    public static final Boolean vibrationEnabled                            = showNoOptionSetImage;     // Vibrate device on mandatory option totals / quantities

    public static final String cateringLink                                 = "";
    public static final String faqURL                                       = "";
    public static final String link1URL                                     = "";
    public static final String link2URL                                     = "";

    public static final Boolean showBalTferBtn                              = useAddressAsOrderName;   // Set true to show the balance transfer button
    public static final Boolean showReservationBtn                          = showBalTferBtn;           // Set true to show the reservation button
    /**
     * Not final, like hasLoyalty, hasMobilePay and forgotToScan. It starts from
     * showReservationBtn's value, which is false through the isGNG chain, and can be reassigned
     * later without touching the flag it was copied from.
     */
    public static Boolean hasSubBrands                                      = showReservationBtn;       // Determines whether to allow the user to choose further brands within a subset of business brands.
    public static final Boolean registrationPhoneNumber                     = showReservationBtn;       // Set to true to verify phone number during the registration process
    public static final Boolean markRequiredOptionSets                      = vibrationEnabled;         // Set true to put a red asterisk next to the option set header title.
    public static Boolean hasMobilePay                                      = registrationPhoneNumber;
    /**
     * Starts true through the custInfoAsNote chain; being non-final, it can be switched off at
     * runtime.
     */
    public static Boolean forgotToScan                                      = markRequiredOptionSets;   // Disable to not show the forgot to scan screen
    public static final Boolean requiresProfileChg                          = registrationPhoneNumber; // Set to true to require the customer to update their profile information
    public static final Boolean mapBG                                       = requiresProfileChg;       // Set true to use a generic background image on the map page
    public static final Boolean showOnboardingTutorial                      = mapBG;                    // Set false to never show onboarding tutorial by default
    public static final Boolean showConfirmLocationPrompt                   = showOnboardingTutorial;   // Set false to never show confirm location prompt
    public static final Integer partnerID                                   = 916;
    public static final Integer guestID                                     = 431256;
    public static final Boolean settingsHeaderUpper                         = showConfirmLocationPrompt;   // Set true to use uppercase fonts on the settings screen headers
    public static final Boolean settingsUpper                               = settingsHeaderUpper;      // Set true to use uppercase fonts on the settings screen
    public static final Float   settingsFontSize                            = 16F;                      // Enter appropriate size for the settings list
    public static final String[]registrationGenderArray                     = {"male", "female", "other"}; // Values that will appear in popup on the registration page
    /**
     * Character whitelist: upper and lower case letters, digits, space and the punctuation . , + -
     * _ ' @ ! ? only.
     */
    public static final String  valid_inputs                                = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .,+-_'@!?"; // Valid inputs for login and password
    public static final String emptyCartTitle                               = "What's the deal?"; // Empty text when no items in cart
    public static final String emptyCartMessage                             = "Add some food to your order so you can checkout and eat!"; // Empty text when no items in cart

    // Discount and payment labels
    public static final String sAndpDiscountBtnTitle                        = "Add Discount";
    public static final String sAndpPaymentsLblTitle                        = "Choose Payment";

    // Loyalty settings
    public static final String loyaltyCurrency                              = "POINTS"; // USD, POINTS, or other currency value
    public static final String loyaltyFont                                  = "font/HelveticaNeue.otf";
    public static final Float loyaltyFontSize                               = 64F;
    public static final String loyaltyRewardsLabelFont                      = "font/HelveticaNeue.otf";
    public static final Float loyaltyRewardsLabelFontSize                   = 32F;
    public static final String voucherFont                                  = "font/HelveticaNeue.otf";
    public static final Float voucherFontSize                               = 28F;
    public static final Float voucherFontDescSize                           = 15F;
    public static final Boolean voucherChangeRewardIconColor                = settingsUpper;          // Set true to change rewards icon color
    public static final String presentQRCodeLabel                           = "font/HelveticaNeue.otf";
    /**
     * Tied to voucherFontSize, so the QR code label is 28 unless given its own value.
     */
    public static final Float presentQRCodeLabelSize                        = voucherFontSize;
    public static final String cardQRCodeLabel                              = "font/HelveticaNeue.otf";
    public static final Float cardQRCodeLabelSize                           = 24F;

    // Images and Labels
    public static final String addButtonImage                               = "add_button";
    public static final String subtractButtonImage                          = "subtract_button";

    // Menu categories
    public static final String menuCatFont                                  = "font/HelveticaNeue.otf";
    public static final Boolean menuTileBasedLayout                         = voucherChangeRewardIconColor; // Set to true to use grid layout
    public static final Boolean menuCatUpper                                = markRequiredOptionSets;  // Set true to use uppercase fonts on the menu screen
    public static final String menuCatDescFont                              = "font/HelveticaNeue.otf"; // Set font for all menu category descriptions
    public static final Boolean menuCatDescUpper                            = menuTileBasedLayout;  // Set true to use uppercase fonts on the menu descriptions screen
    public static final Integer menuCatFontSize                             = 14;

    // Menu items
    public static final String menuItemFont                                 = "font/HelveticaNeue.otf";
    public static final Boolean menuItemUpper                               = menuCatUpper;         // Set true to use uppercase fonts on the menu items screen
    public static final String menuItemDescFont                             = "font/HelveticaNeue.otf";
    public static final Boolean menuItemDescUpper                           = menuCatDescUpper;     // Set true to use uppercase fonts on the menu items descriptions screen
    public static final Float menuItemFontSize                              = 20F;
    /**
     * Follows settingsFontSize (16), so resizing the settings list also resizes menu item
     * descriptions.
     */
    public static final Float menuItemDescFontSize                          = settingsFontSize;
    public static final Integer menuImgHeightConstraint                     = 103;
    public static final String menuItemPriceFont                            = "font/HelveticaNeue.otf";
    public static final Float menuItemPriceFontSize                         = 18F;

    // Option selection
    public static final Float optionTvTopConstraint                         = 3F;
    public static final String optionItemFont                               = "font/HelveticaNeue.otf";
    public static final Boolean optionItemUpper                             = menuItemUpper;        // Set true to use uppercase fonts on the menu options screen
    public static final String optionItemDescFont                           = "font/HelveticaNeue.otf";
    public static final Boolean optionItemDescUpper                         = menuItemDescUpper;    // Set true to use uppercase fonts on the menu options descriptions screen
    /**
     * Option item names follow menu item names at 20.
     */
    public static final Float optionItemFontSize                            = menuItemFontSize;
    public static final Float optionItemDescFontSize                        = 14F;
    public static final String optionItemPriceFont                          = "font/HelveticaNeue.otf";
    /**
     * Option prices follow option descriptions at 14.
     */
    public static final Float optionItemPriceFontSize                       = optionItemDescFontSize;
    public static final String optionQuantityFont                           = "font/HelveticaNeue.otf";
    /**
     * Quantity text follows loyaltyRewardsLabelFontSize at 32.
     */
    public static final Float optionQuantityFontSize                        = loyaltyRewardsLabelFontSize;
    public static final Integer optionQtySubtractHeight                     = 50;
    /**
     * The four quantity button dimensions chain from optionQtySubtractHeight, so all are 50 and
     * the buttons stay square unless a link in the chain is replaced.
     */
    public static final Integer optionQtySubtractWidth                      = optionQtySubtractHeight;
    public static final Integer optionQtyAddHeight                          = optionQtySubtractWidth;
    public static final Integer optionQtyAddWidth                           = optionQtyAddHeight;
    public static final Integer optionImgHeightConstraint                   = 130;
    public static final Integer optionImgTopConstraint                      = 10;

    // settings icons
    public static final String  checkMarkImage                              = "icon_ios_green_check";
    public static final String  faqImage                                    = "icon_faqs1";
    public static final String  noOptionSetIcon                             = "no_options_icon"; // see Constants.showNoOptionSetImage for more info
    public static final String  noteImage                                   = "add_note_icon"; // see Constants.notesEnabled for more info
    public static final String  noteString                                  = "+ Note"; // see Constants.notesEnabled for more info

    // Link labels and images
    public static final String faqTitleLabel                                = "FAQ's";
    public static final String mapCateringTitle                             = "Catering";
    public static final String link1Label                                   = "Franchise";
    public static final String link2Label                                   = "Feedback";
    public static final String link1Image                                   = "icon_join_us.png";
    public static final String link2Image                                   = "icon_feedback.png";

}
