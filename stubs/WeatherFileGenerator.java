/*
 * Stand-in for the Power TAC weather server, which can't be reached here: writes a weather file
 * that the server reads through server.weatherService.weatherData. The weather is made up: a
 * seeded random walk around an autumn day-and-night cycle, hourly reports, and forecasts 1 to 24
 * hours ahead that stray further from the later report the further ahead they look.
 *
 * Run from the project root:  java stubs/WeatherFileGenerator.java server/weather.xml [yyyy-MM-dd days]
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Random;

public class WeatherFileGenerator {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00");
    static final String LOCATION = "rotterdam";
    static final int HORIZON = 24;

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "server/weather.xml";
        LocalDateTime start = LocalDateTime.parse((args.length > 1 ? args[1] : "2009-10-09") + "T00:00");
        int days = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int hours = days * 24;
        Random random = new Random(2009);

        // One more horizon of hours, so the last reported hours have forecasts too.
        double[][] weather = new double[hours + HORIZON][];
        double tempNoise = 0, wind = 4, dir = 200, cloud = 0.5;
        for (int h = 0; h < weather.length; h++) {
            tempNoise = 0.9 * tempNoise + 0.6 * random.nextGaussian();
            double seasonal = 13 - 0.08 * h / 24.0;
            double daily = 4 * Math.sin(2 * Math.PI * (h % 24 - 9) / 24.0);
            wind = Math.max(0, wind + 0.2 * (4 - wind) + 0.8 * random.nextGaussian());
            dir = (dir + 15 * random.nextGaussian() + 360) % 360;
            cloud = clamp(cloud + 0.1 * (0.6 - cloud) + 0.08 * random.nextGaussian());
            weather[h] = new double[] {seasonal + daily + tempNoise, wind, dir, cloud};
        }

        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("<data>");
            out.println("<weatherReports>");
            for (int h = 0; h < hours; h++)
                out.println("<weatherReport date=\"" + DATE.format(start.plusHours(h)) + "\""
                        + attributes(weather[h]) + "/>");
            out.println("</weatherReports>");
            out.println("<weatherForecasts>");
            for (int h = 0; h < hours; h++) {
                String origin = DATE.format(start.plusHours(h));
                for (int ahead = 1; ahead <= HORIZON; ahead++) {
                    double[] actual = weather[h + ahead];
                    double spread = Math.sqrt(ahead) / 4;
                    double[] forecast = {
                        actual[0] + spread * random.nextGaussian(),
                        Math.max(0, actual[1] + spread * random.nextGaussian()),
                        (actual[2] + 10 * spread * random.nextGaussian() + 360) % 360,
                        clamp(actual[3] + spread / 10 * random.nextGaussian())};
                    out.println("<weatherForecast id=\"" + ahead + "\" origin=\"" + origin + "\""
                            + attributes(forecast) + "/>");
                }
            }
            out.println("</weatherForecasts>");
            out.println("</data>");
        }
        System.out.println("wrote " + hours + " hours of weather from " + DATE.format(start) + " to " + file);
    }

    static String attributes(double[] w) {
        return String.format(Locale.ROOT,
                " temp=\"%.1f\" windspeed=\"%.1f\" winddir=\"%.0f\" cloudcover=\"%.2f\" location=\"%s\"",
                w[0], w[1], w[2], w[3], LOCATION);
    }

    static double clamp(double x) {
        return Math.min(1, Math.max(0, x));
    }
}
