/**
 * Xử lý va chạm giữa các đối tượng trong game
 * Bao gồm: đòn tấn công vs cơ thể, đòn tấn công vs đòn tấn công, va chạm môi trường
 */
public final class CollisionChecker {
    /**
     * The canvas from the latest checkCollisions call; updateTriggers reads it, so it must be set
     * first.
     */
    private static GameCanvas game;
    /**
     * Counts enemies hit by the current player attack; it is reset only when the player has an
     * attack box.
     */
    static int hitCount = 0;
    /**
     * Largest gap allowed between element 4 of the two boxes for a player melee hit; the other
     * checks use a literal 10.
     */
    static int hitTolerance = 10;

    /**
     * Kiểm tra tất cả các loại va chạm trong game
     */
    static void checkCollisions(GameCanvas canvas) {
        game = canvas;
        // A RuntimeException in any pass is printed, and every later pass is skipped for this
        // call.
        try {
            // ============ KIỂM TRA ĐÒN TẤN CÔNG VÀO CƠ THỂ ============
            // Kiểm tra đòn tấn công của Player với Enemies
            
            int[] playerAttack;
            // A null attack box skips the whole melee pass, including the per-enemy
            // setFrozen(false) reset.
            if ((playerAttack = game.player.getAttackBox()) != null) {
                hitCount = 0;
                
                // Duyệt tất cả enemies
                for (int i = 0; i < game.enemies.length; i++) {
                    // Reset: mở khóa enemy trước khi check collision
                    game.enemies[i].setFrozen(false);

                    // Chỉ xét enemy đang hoạt động và có thể bị đánh trúng
                    if (game.enemies[i].isAlive() && game.enemies[i].canAct()) {
                        int[] enemyBox = game.enemies[i].getBodyBox();
                        
                        // Kiểm tra giao điểm và chênh lệch y <= hitTolerance
                        if (intersects(playerAttack, enemyBox) && Math.abs(playerAttack[4] - enemyBox[4]) <= hitTolerance) {
                            // Đặt trạng thái bị đánh và reset vị trí
                            game.player.setInvincible(true);
                            // The hit enemy receives the player's draw parameters for argument 0
                            // as its hit data.
                            game.enemies[i].setHitBoxes(game.player.getDrawParams(0));
                            game.enemies[i].setFrozen(true);
                            hitCount++;
                        }
                    }
                }
            }

            // Kiểm tra đòn tấn công của Enemies với Player
            for (int i = 0; i < game.enemies.length; i++) {
                // Every enemy's invincible flag is cleared before testing, so it stays set only on
                // a call in which that enemy's attack lands.
                game.enemies[i].setInvincible(false);

                int[] enemyAttack;
                // Only living enemies that have entered an attack state (isDead) are tested, and
                // only while the player canAct.
                if (game.enemies[i].isAlive() && game.enemies[i].isDead() && game.player.canAct()) {
                    // Enemy tấn công và Player có thể bị đánh
                    if ((enemyAttack = game.enemies[i].getAttackBox()) != null) {
                        int[] playerBox = game.player.getBodyBox();
                        
                        // Kiểm tra giao điểm và chênh lệch y <= 10
                        if (intersects(enemyAttack, playerBox) && Math.abs(enemyAttack[4] - playerBox[4]) <= 10) {
                            // Đặt trạng thái bị đánh
                            game.enemies[i].setInvincible(true);
                            // The player receives the enemy's draw parameters for argument 1 as
                            // its hit data.
                            game.player.setHitBoxes(game.enemies[i].getDrawParams(1));
                            game.player.setFrozen(true);
                        }
                    }
                }
            }

            // ============ KIỂM TRA ĐẠN ============
            // Kiểm tra bullets của Player với Enemies
            for (int i = 0; i < game.cleanups.length; i++) {
                int[] cleanupBox;
                
                // getHitBox returns null for inactive slots and for kinds flagged -1, which skips
                // them.
                if ((cleanupBox = game.cleanups[i].getHitBox()) != null) {
                    // Xử lý bullets của Player (state = 0)
                    if (game.cleanups[i].state == 0) {
                        // A shot only raises an enemy's frozen flag, so a hit from the melee pass
                        // or from an earlier shot stays pending.
                        for (int j = 0; j < game.enemies.length; j++) {
                            // Bỏ qua enemy không thể bị đánh
                            if (game.enemies[j].isAlive() && game.enemies[j].canAct()) {
                                int[] enemyBox = game.enemies[j].getBodyBox();
                                
                                // Kiểm tra giao điểm và chênh lệch y <= 10
                                if (intersects(cleanupBox, enemyBox) && Math.abs(cleanupBox[4] - enemyBox[4]) <= 10) {
                                    // Bullet chạm Enemy -> Enemy bị làm frozen
                                    game.enemies[j].setHitBoxes(game.cleanups[i].getState());
                                    // The shot's getState array becomes the enemy's hit data.
                                    game.enemies[j].setFrozen(true);
                                }
                            }
                        }
                    }
                }
            }

            // Kiểm tra bullets của Enemies với Player
            for (int i = 0; i < game.cleanups.length; i++) {
                int[] enemyBullet;
                
                // The && chain calls getHitBox only after the active, hittable and state 1 tests
                // pass.
                if (game.cleanups[i].isActive() && game.player.canAct() && game.cleanups[i].state == 1 && (enemyBullet = game.cleanups[i].getHitBox()) != null) {
                    // Xử lý bullets của Enemies (state = 1)
                    int[] playerBox = game.player.getBodyBox();
                    
                    // Kiểm tra giao điểm và chênh lệch y <= 10
                    if (intersects(enemyBullet, playerBox) && Math.abs(enemyBullet[4] - playerBox[4]) <= 10) {
                        // Bullet chạm Player
                        game.player.setHitBoxes(game.cleanups[i].getState());
                        game.player.setFrozen(true);
                    }
                }
            }

            // ============ KIỂM TRA VA CHẠM MÔI TRƯỜNG ============
            // Cập nhật trạng thái các hit zones
            updateTriggers();

            // Kiểm tra trigger zones gần Player
            for (int i = 0; i < game.npcs.length; i++) {
                // Bật trigger khi Player ở gần (phạm vi 120) và không ở trên không
                if (game.npcs[i].isAlive() && game.npcs[i].isInRange(game.player.cursorX, game.player.speed, 120) && game.player.cursorY >= 0) {
                    // Enabled when within 120 of the player's x and ground line while the player's
                    // cursorY is not negative. Negative cursorY is above the ground, as in
                    // Cleanup's falling kinds.
                    game.npcs[i].setPlayerNear(true);
                } else {
                    // Any trigger failing the test is switched off on every call.
                    game.npcs[i].setPlayerNear(false);
                }
            }

            // Kiểm tra Player nhặt vật phẩm (HP, Energy, Coins, etc.)
            for (int i = 0; i < game.goods.length; i++) {
                int[] itemBox;
                if (game.goods[i].isActive() && (itemBox = game.goods[i].getBounds()) != null) {
                    // Bỏ qua vật phẩm đã được nhặt
                    if (game.goods[i].isActive() && ((GoodsItem) game.goods[i]).baseX != -2) {
                        // Items with baseX -2 are skipped, and a pickup below calls trigger(-2).
                        int[] playerBox = game.player.getBodyBox();

                        // Kiểm tra giao điểm và chênh lệch y <= 10
                        if (intersects(itemBox, playerBox) && Math.abs(itemBox[4] - playerBox[4]) <= 10) {
                            // Áp dụng hiệu ứng vật phẩm
                            if (game.goods[i].deltaY >= 2 && game.goods[i].deltaY <= 3) {
                                // Tăng điểm
                                game.player.setScore(game.player.getScore() + GoodsItem.typeAmounts[game.goods[i].deltaY]);
                            } else if (game.goods[i].deltaY == 0) {
                                // HP + - tăng máu
                                game.player.setHp(game.player.getHp() + GoodsItem.typeAmounts[game.goods[i].deltaY]);
                            } else if (game.goods[i].deltaY == 1) {
                                // EP + - tăng năng lượng
                                game.player.setEnergy(game.player.getEnergy() + GoodsItem.typeAmounts[game.goods[i].deltaY]);
                            }

                            // Đánh dấu đã nhặt
                            game.goods[i].trigger(-2);
                        }
                    }
                }
            }

            // Cập nhật trạng thái các hit zones
            updateTriggers();

            // Kiểm tra platform collision (đứng trên platform)
            for (int i = 0; i < game.animations.length; i++) {
                if (game.animations[i].isActive()) {
                    int[] platformRect = game.animations[i].getHitBox();
                    int[] playerBox = game.player.getBodyBox();
                    
                    // Platform kiểu 0-5 có collision
                    if (game.animations[i].deltaY < 6) {
                        // Player đứng trên platform
                        if (platformRect[1] + platformRect[3] >= game.player.speed && platformRect[0] < game.player.cursorX && game.player.cursorX < platformRect[0] + platformRect[2]) {
                            // Lifts the ground line to the platform's lower edge y + h when x is
                            // strictly inside. For a rect 100, 50, 40, 20 the edge is 70: a player
                            // at x 120 with speed 60 gets 70, while speed 80 stays.
                            game.player.speed = platformRect[1] + platformRect[3];
                        }

                        // Kiểm tra các enemies đứng trên platform
                        for (int j = 0; j < game.enemies.length; j++) {
                            // The same snap is applied to every idle enemy, using its own x and
                            // ground line.
                            if (game.enemies[j].isAlive()) {
                                int[] enemyBox = game.enemies[j].getBodyBox();
                                
                                if (platformRect[1] + platformRect[3] >= game.enemies[j].speed && platformRect[0] < game.enemies[j].cursorX && game.enemies[j].cursorX < platformRect[0] + platformRect[2]) {
                                    game.enemies[j].speed = platformRect[1] + platformRect[3];
                                }
                            }
                        }
                    }
                }
            }

            // Kiểm tra npc kiểu 4 với vùng cố định trên màn hình
            for (int i = 0; i < game.npcs.length; i++) {
                if (game.npcs[i].deltaY == 4) {
                    // A fixed screen-relative box: x is cameraX + 73, y is cameraY + 48, and
                    // it is 41 by 12. Its fifth element is not read by intersects.
                    int[] radarRect = {game.cameraX + 85 - 12, game.cameraY + 180 - 100 - 32, 41, 12, game.cameraY + 180};
                    int[] epObjectBounds = game.npcs[i].getBodyBox();

                    if (radarRect != null && epObjectBounds != null && intersects(radarRect, epObjectBounds)) {
                        // onHit is called on every call while the overlap lasts.
                        game.npcs[i].onHit();
                    }
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cập nhật hit zones - kiểm tra Player chạm hit zone
     */
    private static void updateTriggers() {
        // Runs twice per checkCollisions, before the trigger pass and after pickups. Each active
        // zone is marked touched only while it overlaps the player's body box, and inactive zones
        // keep their last flag.
        for (int i = 0; i < game.widgets.length; i++) {
            if (game.widgets[i].isActive()) {
                int[] rect = game.widgets[i].getHitBox();

                if (intersects(game.player.getBodyBox(), rect)) {
                    // Player chạm hit zone
                    game.widgets[i].setHidden(true);
                } else {
                    game.widgets[i].setHidden(false);
                }
            }
        }
    }

    /**
     * Kiểm tra giao điểm giữa 2 hình chữ nhật
     * @param box1 Hình chữ nhật 1: [x, y, width, height]
     * @param box2 Hình chữ nhật 2: [x, y, width, height]
     * @return true nếu giao nhau, false nếu không
     */
    private static boolean intersects(int[] box1, int[] box2) {
        // A null box never intersects.
        if (box1 == null || box2 == null) return false;
        
        // Kiểm tra không giao nhau
        if (box1[0] >= box2[0] + box2[2] || box1[0] + box1[2] <= box2[0]
                || box1[1] >= box2[1] + box2[3] || box1[1] + box1[3] <= box2[1]) {
            // Edges that only touch do not count: for 0, 0, 10, 10 and 10, 0, 5, 5 the test 0 + 10
            // <= 10 returns false. Only the first four elements are read.
            return false;
        }
        return true;
    }
}
