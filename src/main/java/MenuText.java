/**
 * Fixed Russian labels for the menus: main menu entries, sound on and off, back and exit, yes and
 * no, and nine disk names.
 */
public final class MenuText {
   public static final String[] mainMenuItems = new String[]{"Новая игра", "Продолжить", "", "Правила", "Авторы", "Выход"};
   public static final String[] soundMenuItems = new String[]{"Звук вкл.", "Звук выкл."};
   public static final String[] backMenuItems = new String[]{"Назад", "Выход"};
   public static final String[] yesNoItems = new String[]{"Да", "Нет"};
   public static final String[] diskNames = new String[]{
      "Серебряный диск", "Золотой диск", "Платиновый диск", "Большой прыжок", "Победная Песня",
      "Усиление меча", "Завораживающая песня", "Жесткое диско", "Неуязвимость"};
}
