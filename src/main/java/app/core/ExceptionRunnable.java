/*
 * Holds a title and an exception, printing the title and then the exception's stack trace when
 * run.
 */
package app.core;

final class ExceptionRunnable implements Runnable {
        final String title;
        final Exception e;

        ExceptionRunnable(String title, Exception e) {
            this.title = title;
            this.e = e;
        }

        @Override
        public void run() {
            System.out.println(title);
            e.printStackTrace();
        }
    }
