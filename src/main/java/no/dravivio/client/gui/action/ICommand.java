package no.dravivio.client.gui.action;

/**
 * Base interface for all gui commands in an application.
 *
 */
public interface ICommand
{
    /**
     * Shared result constants so callers can compare against a single instance per outcome.
     */
    public static final AxxResult INVALID_ID = AxxResult.error("Invalid id");
    public static final AxxResult ERROR = AxxResult.error("Error");
    public static final AxxResult OK = AxxResult.OK;
    public static final AxxResult CANCEL = AxxResult.CANCEL;

    /**
     * Get the command id.
     *
     * @return Command id.
     */
    public String getId();

    /**
     * Get the parameter data.
     *
     * @return Parameter data.
     */
    public AxxParam getParamData();

    /**
     * Execute the command. Run the command logic.
     *
     * @param param Input parameter data that will be validated and used in command instance.
     * @return Result of command execution. Description and isOk status in result.
     */
    public AxxResult execute(AxxParam param);

    /**
     * Check if command is authorized to run for user.
     *
     * @param param Parameter data for command.
     * @return True if authorized, false otherwise.
     */
    public boolean isAuthorized(AxxParam param);
}
