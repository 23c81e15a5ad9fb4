/*
 * Chooses at most one prompt per call from the stored launch count and the host's limit test, then
 * records it as shown before asking the host to display it. PromptTrigger supplies the count and
 * the shown flags, and Host supplies the dialog state and the display calls.
 */
package prompt;

/**
 * Shows the prompts of the first launches, one at most per launch and each once: the primary intro
 * on the first launch, the secondary intro on the second, the help dialog on the third and the pro
 * offer on the tenth. When the launch count reaches the host's limit, the info dialog shows once.
 * The intro still showing from the launch before is dismissed first; a prompt that is already
 * showing (restored after a rotation) is not shown again; nothing shows while the host cannot show
 * dialogs.
 */
public final class PromptManager {
    static final String PRIMARY_INTRO = "primary_intro";
    static final String SECONDARY_INTRO = "secondary_intro";
    static final String HELP = "help";
    static final String PRO = "pro_offer";
    static final String INFO = "info";

    /**
     * The activity that shows the prompts; each show call gets the prompt's tag.
     */
    public interface Host {
        boolean canShowDialog();

        boolean isDialogShowing(String tag);

        void dismissDialog(String tag);

        void showPrimaryIntro(String tag);

        void showSecondaryIntro(String tag);

        void showHelpDialog(String tag);

        void showProDialog(String tag);

        void showInfoDialog(String tag);

        boolean hasReachedLimit(long launches);

        boolean isBelowLimit(long launches);
    }

    private PromptManager() {
    }

    /**
     * countLaunch counts this call as a new launch; otherwise the current count is used.
     */
    public static void maybeShow(PromptTrigger trigger, Host host, boolean countLaunch) {
        if (!host.canShowDialog()) {
            return;
        }
        // Passing countLaunch as true on every onCreate would count rotations as launches, so
        // false re-checks the same count.
        long launches = countLaunch ? trigger.countLaunch() : trigger.getLaunchCount();
        String tag = null;
        // The limit test comes first, so the info dialog wins over any launch-numbered prompt at
        // the same count.
        if (host.hasReachedLimit(launches)) {
            tag = INFO;
        } else if (launches >= 1 && launches <= 3) {
            // Launch count 2 picks index 1, SECONDARY_INTRO; counts 4 to 9 and above 10 match no
            // branch and leave the tag null.
            tag = new String[] {PRIMARY_INTRO, SECONDARY_INTRO, HELP}[(int) launches - 1];
        } else if (launches == 10) {
            tag = PRO;
        }
        // A dialog restored after rotation is already showing, so it is neither shown twice nor
        // dismissed below.
        if (tag == null || trigger.wasShown(tag) || host.isDialogShowing(tag)) {
            return;
        }
        // Runs before every new prompt, so the primary intro left over from the previous launch
        // never stays under the next one.
        host.dismissDialog(PRIMARY_INTRO);
        // The flag is stored before the dialog appears, so the prompt counts as shown even if the
        // activity dies while it is up.
        trigger.setShown(tag);
        switch (tag) {
            case PRIMARY_INTRO:
                host.showPrimaryIntro(tag);
                break;
            case SECONDARY_INTRO:
                host.showSecondaryIntro(tag);
                break;
            case HELP:
                host.showHelpDialog(tag);
                break;
            case PRO:
                host.showProDialog(tag);
                break;
            // Only INFO reaches this branch, since every other tag has its own case.
            default:
                host.showInfoDialog(tag);
                break;
        }
    }
}
